/*
 * Holds every user-visible text twice, once in textsRu and once in textsEn, with the same index
 * meaning the same message in both arrays, so a screen asks for a number and gets the text in
 * whichever language is current. The only shared state is the static language field, which
 * getString reads on every call, so a change to it affects the next lookup on every screen without
 * rebuilding anything. Dialogs are laid out as a title followed by consecutive lines, so callers
 * step through runs of indices, and inserting or removing an entry shifts every later index in
 * both arrays at once. Because equal string literals are interned by Java, entries with identical
 * text (for example "Обработка..." at 39, 41 and 50) are one object, so an == test between two
 * such indices is also true.
 */
package tallavex;

// String table
public class UiStrings {

    /**
     * 0 Russian, 1 English. Read from RMS record 1 of "pcdata" at start, set by the splash soft
     * keys and flipped by Options > To English.
     */
    static int language;

    // Russian texts; the same index holds the same text in textsEn
    static String[] textsRu = {
        "",                                // 0, indices start at 1

        // Splash and start menu
        "Почта автора:",                   // 1
        "Выход",                           // 2
        "",                                // 3 (not used)
        "Новый рисунок",                   // 4
        "Открыть BMP/BMX",                 // 5
        "Открыть PNG, JPG...",             // 6
        "Открыть GIF",                     // 7
        "Открыть WBMP",                    // 8
        "Открыть BM 16x64",                // 9
        "Видео-GIF",                       // 10
        "Разбор GIF",                      // 11
        "BMPs->GIFs",                      // 12
        "Быстрый старт",                   // 13
        "Назад",                           // 14
        "Ок",                              // 15

        // Picture size (GridSizeCanvas)
        "Новый рисунок",                   // 16
        "Размер холста",                   // 17
        "Размер растра",                   // 18
        "Ширина:",                         // 19
        "Высота:",                         // 20

        // Picture type (PictureTypeScreen)
        "Тип рисунка",                     // 21
        "BMP 256 цветов",                  // 22
        "BMP чёрно-белый",                 // 23
        "BMX Ч/Б, 4 кадра",                // 24

        // Control setup (SettingsCanvas)
        "Управление",                      // 25
        "Рисуем:",                         // 26
        "цифрами",                         // 27
        "джойстиком",                      // 28

        // Colour pick help (ColorPicker 29-31, PixelCanvas 32, 33, 31)
        "Прозрачный цвет:",                // 29
        "Наведите и нажмите 5",            // 30
        "Ок - готово",                     // 31
        "Цвет для заливки:",               // 32
        "Наведите и нажмите 5",            // 33

        // Frame number prefix
        "Кадр ",                           // 34

        // EditorCanvas progress (title, text)
        "Поворот",                         // 35
        "Вычисление...",                   // 36
        "Перенос...",                      // 37
        "Отражение",                       // 38
        "Обработка...",                    // 39
        "Размер холста",                   // 40
        "Обработка...",                    // 41
        "Размер растра",                   // 42
        "Буфер обмена",                    // 43
        "Вставка...",                      // 44
        "Обращение",                       // 45
        "Инверсия...",                     // 46
        "Мозаика",                         // 47
        "Выполняется...",                  // 48
        "Контраст",                        // 49
        "Обработка...",                    // 50
        "Перерисовка...",                  // 51
        "Яркость",                         // 52
        "Цветовой баланс",                 // 53
        "Гамма",                           // 54
        "Сохранение...",                   // 55
        "Загрузка...",                     // 56
        "Подождите...",                    // 57

        // EditorCanvas dialogs: title and five lines each
        //   BMPs->GIFs finished
        "BMPs->GIFs",                      // 58
        "Готово! Все кадры BMP",           // 59
        "сохранены в GIF:",                // 60
        "1.gif, 2.gif и т.д.,",            // 61
        "в той же папке,",                 // 62
        "что и кадры BMP.",                // 63

        //   Browse font without a loaded font
        "Нет шрифта",                      // 64
        "Шрифт PCF не загружен.",          // 65
        "Сначала загрузите его:",          // 66
        "'0' > Открыть шрифт",             // 67
        "Готовые шрифты:",                 // 68
        "'0' > Извлечь FP",                // 69

        //   Exit (confirm)
        "Выход",                           // 70
        "Выйти из программы?",             // 71
        "Настройки будут",                 // 72
        "сохранены.",                      // 73
        "Несохранённый рисунок",           // 74
        "будет потерян!",                  // 75

        //   Rotate: selection not square
        "Поворот",                         // 76
        "Повернуть можно",                 // 77
        "только квадратное",               // 78
        "выделение.",                      // 79
        "Выделите область",                // 80
        "с равными сторонами.",            // 81

        //   Effect needs the Uni palette
        "Uni-эффекты",                     // 82
        "Этому эффекту нужна",             // 83
        "Uni-палитра.",                    // 84
        "Переведите рисунок:",             // 85
        "'*' > Uni-палитра",               // 86
        "и повторите.",                    // 87

        //   Bevel: selection thinner than 2
        "Огранка",                         // 88
        "Выделение слишком",               // 89
        "узкое.",                          // 90
        "Для огранки нужна",               // 91
        "область не меньше",               // 92
        "2x2 точки.",                      // 93

        //   Scanline: doubled picture too big
        "Сканлайн 2x",                     // 94
        "Рисунок слишком",                 // 95
        "велик: увеличенный",              // 96
        "вдвое, он не",                    // 97
        "поместится на холст.",            // 98
        "Сначала уменьшите его.",          // 99

        //   Already in the Uni palette
        "Uni-палитра",                     // 100
        "Рисунок уже",                     // 101
        "в Uni-палитре.",                  // 102
        "Uni-эффекты можно",               // 103
        "применять сразу.",                // 104
        "Ничего не изменено.",             // 105

        //   Uni palette progress, copy and cut
        "Uni-палитра",                     // 106
        "Копирование...",                  // 107
        "Вырезание...",                    // 108

        //   Paste: clipboard empty
        "Вставка",                         // 109
        "Буфер обмена",                    // 110
        "пуст.",                           // 111
        "Выделите область",                // 112
        "и скопируйте её:",                // 113
        "'#' > Копировать",                // 114

        //   Tile: clipboard empty
        "Мозаика",                         // 115
        "Буфер обмена пуст.",              // 116
        "Мозаика заполняет",               // 117
        "выделение куском",                // 118
        "из буфера. Сначала:",             // 119
        "'#' > Копировать",                // 120

        //   Memclean (before and after + 123)
        "Чистка памяти",                   // 121
        "Свободно до чистки:",             // 122
        " байт",                           // 123
        "Свободно после:",                 // 124
        "Память очищена.",                 // 125

        //   AutoMemclean (confirm; 126/127 is the state line)
        "Сейчас: включена",                // 126
        "Сейчас: выключена",               // 127
        "Авточистка",                      // 128
        "Автоочистка памяти",              // 129
        "Медленнее, но надёжнее.",         // 130
        "Переключить?",                    // 131

        //   Unpack FP (confirm)
        "Извлечь FP",                      // 132
        "Извлечь пакет шрифтов",           // 133
        "(4 шрифта PCF) в папку",          // 134
        "Pictures/Fonts?",                 // 135
        "Папка будет создана,",            // 136
        "если её нет.",                    // 137

        //   Font did not load
        "Открыть шрифт",                   // 138
        "Не удалось загрузить",            // 139
        "шрифт.",                          // 140
        "Выберите файл PCF,",              // 141
        "например из папки",               // 142
        "Pictures/Fonts.",                 // 143

        //   Font loaded
        "Открыть шрифт",                   // 144
        "Шрифт загружен.",                 // 145
        "Инструмент Текст",                // 146
        "теперь пишет им.",                // 147
        "'0' > Закрыть шрифт",             // 148
        "вернёт обычный шрифт.",           // 149

        //   Zoom refused in split view
        "Лупа",                            // 150
        "Лупа 2х недоступна",              // 151
        "в режиме 'Разбить'",              // 152
        "на узком экране",                 // 153
        "(101 точка).",                    // 154
        "Сначала выключите его.",          // 155

        //   Not available (156-161 MIDP 1; 162-164 WBMP from a colour picture)
        "Недоступно",                      // 156
        "Эта функция",                     // 157
        "недоступна",                      // 158
        "на этом телефоне:",               // 159
        "нужен MIDP 2.0.",                 // 160
        "Извините!",                       // 161
        "для этого рисунка.",              // 162
        "WBMP сохраняется",                // 163
        "только из Ч/Б BMP и BMX.",        // 164

        //   ICO needs 16x16 (with 157, 158, 162)
        "ICO 16x16",                       // 165
        "Для ICO нужен рисунок",           // 166
        "ровно 16x16 точек.",              // 167

        //   Hints before Video-GIF (172, 173), BMPs->GIFs (174, 175), Unpack GIF (176, 177)
        "Подсказка",                       // 168
        "В окне обзора",                   // 169
        "откройте папку с",                // 170
        "кадрами по имени",                // 171
        "1.gif, 2.gif... и",               // 172
        "выберите любой.",                 // 173
        "1.bmp, 2.bmp... и",               // 174
        "выберите любой.",                 // 175
        "выберите аним. GIF.",             // 176
        "Кадры лягут рядом.",              // 177

        //   Comparator
        "Компаратор",                      // 178
        "Рисунок помещён",                 // 179
        "в компаратор.",                   // 180
        "В просмотре (красная",            // 181
        "кнопка) нажмите 5,",              // 182
        "чтобы сравнить.",                 // 183

        //   Colorswitch with FG = BG
        "Цветозамена",                     // 184
        "Передний и задний",               // 185
        "цвета совпадают.",                // 186
        "Цветозамена красит",              // 187
        "ПЦ цветом ЗЦ: нужны",             // 188
        "два разных цвета.",               // 189

        // Common soft keys and the paste screen
        "Отмена",                          // 190
        "Разместите кусок",                // 191
        "X: ",                             // 192
        "Y: ",                             // 193
        "Да",                              // 194
        "Нет",                             // 195
        "Обзор",                           // 196

        // Palette (PaletteCanvas)
        "Палитра",                         // 197
        "ПЦ",                              // 198
        "ЗЦ",                              // 199
        "Правка",                          // 200

        // Unpack GIF (ConvertScreen)
        //   No file chosen
        "Разбор GIF",                      // 201
        "Файл не выбран.",                 // 202
        "В окне обзора выберите",          // 203
        "анимированный GIF.",              // 204
        "Его кадры сохранятся",            // 205
        "рядом: 1.gif, 2.gif...",          // 206

        //   Unpack failed
        "Разбор GIF",                      // 207
        "Не удалось разобрать",            // 208
        "этот GIF.",                       // 209
        "Файл повреждён,",                 // 210
        "или не хватает",                  // 211
        "места.",                          // 212
        "Разбор GIF",                      // 213

        // PaintCanvas progress (title, subtitle)
        "Огранка",                         // 214
        "Обработка...",                    // 215
        "Градиент",                        // 216
        "Жара",                            // 217
        "Применение...",                   // 218
        "Звёзды",                          // 219
        "3D",                              // 220
        "Обрисовка",                       // 221
        "Тень",                            // 222
        "Свечение",                        // 223
        "Сглаживание",                     // 224
        "Спецвставка",                     // 225
        "Отрисовка...",                    // 226
        "Цветозамена",                     // 227
        "Сканлайн 2x",                     // 228
        "Перерисовка...",                  // 229
        "Сохранение...",                   // 230
        "Загрузка...",                     // 231

        // Select and shadow help
        "Выделение: 5 - углы",             // 232
        "Смещение тени",                   // 233

        // Support (AboutCanvas)
        "Поддержка",                       // 234
        "Далее",                           // 235
        "Поддержите автора",               // 236
        "Кошельки для помощи:",            // 237
        "Домашняя страница",               // 238
        "Новости, шрифты:",                // 239

        // Tool grids (QuickMenu)
        "Выбрать",                         // 240

        // BMPs->GIFs (BatchImportCanvas) and Video-GIF (FrameEditorCanvas)
        //   No folder chosen (245 BMP, 263 GIF)
        "Нет папки",                       // 241
        "Ничего не выбрано.",              // 242
        "В окне обзора",                   // 243
        "откройте папку с",                // 244
        "1.bmp, 2.bmp... и",               // 245
        "выберите любой файл.",            // 246

        //   No frames found
        "Нет кадров",                      // 247
        "В этой папке нет",                // 248
        "кадров.",                         // 249
        "Кадры должны называться",         // 250
        "1, 2, 3... подряд,",              // 251
        "например 1.bmp, 1.gif.",          // 252

        //   Folder could not be read
        "Ошибка",                          // 253
        "Не удалось прочитать",            // 254
        "папку.",                          // 255
        "Проверьте путь",                  // 256
        "и карту памяти,",                 // 257
        "затем повторите.",                // 258

        //   List title "Frames (" + count + ")", waiting text, delay box
        "Кадры (",                         // 259
        ")",                               // 260
        "Подождите...",                    // 261
        "Для всех",                        // 262
        "1.gif, 2.gif... и",               // 263

        //   Frames of different size
        "Разные размеры",                  // 264
        "Кадры разного",                   // 265
        "размера.",                        // 266
        "Все кадры должны",                // 267
        "иметь одинаковые",                // 268
        "ширину и высоту.",                // 269

        //   Frame is not a GIF (file name in line 2)
        "Не GIF",                          // 270
        "Этот кадр -",                     // 271
        "не GIF-файл.",                    // 272
        "Пересохраните его",               // 273
        "в GIF и повторите.",              // 274

        //   Writing anim.gif, done, write error (frame name in line 4)
        "Запись anim.gif...",              // 275
        "Видео-GIF",                       // 276
        "Готово! Анимация",                // 277
        "сохранена в anim.gif",            // 278
        "в папке",                         // 279
        "с кадрами.",                      // 280
        "Приятного просмотра!",            // 281
        "Ошибка записи",                   // 282
        "Не удалось записать",             // 283
        "anim.gif.",                       // 284
        "Остановка на кадре:",             // 285
        "Хватает ли места?",               // 286
        "Задержка, мс",                    // 287
        " мс",                             // 288

        // Players
        "Плеер BMX",                       // 289
        "Плеер 16x64",                     // 290

        // Text tool (TextEditorCanvas)
        "Введите текст",                   // 291
        "Символ шрифта",                   // 292
        "Ч",                               // 293
        "К",                               // 294
        "Ж",                               // 295
        "Системный",                       // 296
        "Моноширинный",                    // 297
        "Пропорциональный",                // 298
        "Мелкий",                          // 299
        "Средний",                         // 300
        "Крупный",                         // 301
        "Слева, ",                         // 302
        "По центру, ",                     // 303
        "Справа, ",                        // 304
        "сверху",                          // 305
        "снизу",                           // 306

        // Option screens (OptionsCanvas)
        "Рельеф:",                         // 307
        "Выпуклый",                        // 308
        "Вдавленный",                      // 309
        "Направление:",                    // 310
        "Лево - право",                    // 311
        "Верх - низ",                      // 312
        "Ширина:",                         // 313
        "Узкое (1 точка)",                 // 314
        "Широкое (2 точки)",               // 315
        "Режим:",                          // 316
        "Простой",                         // 317
        "Смешанный",                       // 318
        "Адаптация",                       // 319
        "Обычная",                         // 320
        "Точная",                          // 321
        "Куда лить:",                      // 322
        "Всё выделение",                   // 323
        "Указать цвет",                    // 324
        "Отражение",                       // 325
        "Отразить:",                       // 326
        "Поворот",                         // 327
        "Направление:",                    // 328
        "По часовой",                      // 329
        "Против часовой",                  // 330
        "Подбор цвета",                    // 331
        "Метод:",                          // 332
        "Uni-палитра",                     // 333
        "Гипер-палитра",                   // 334

        // Sliders (ParamSliderCanvas)
        "Прозрачность",                    // 335
        "Спрей",                           // 336
        "Толщина линий",                   // 337
        "Уровень",                         // 338
        "Толщина",                         // 339

        // Update (UpdateScreen)
        "Обновление",                      // 340
        "Соединение...",                   // 341
        "Ваша версия:",                    // 342
        "Последняя версия:",               // 343
        "Что нового:",                     // 344

        // Palette colour editor (PaletteColorEditor)
        "Цвет палитры",                    // 345

        // File browser (FileBrowser)
        "Выбрать",                         // 346
        "Отмена",                          // 347
        "В этой папке",                    // 348
        "Создать папку",                   // 349
        "Удалить",                         // 350
        "Переименовать...",                // 351
        "Диски",                           // 352
        "Подтверждение",                   // 353
        "Удалить ",                        // 354
        "Нет",                             // 355
        "Да",                              // 356
        "Переименовать",                   // 357
        "Назад",                           // 358
        "Создать",                         // 359
        "Выбор диска",                     // 360

        // Font browser (FontBrowserCanvas)
        "Вставить",                        // 361

        // Loading and saving (ImageCodecCanvas)
        //   File not found
        "Файл не найден",                  // 362
        "По этому пути",                   // 363
        "файла нет.",                      // 364
        "Проверьте имя или",               // 365
        "выберите файл",                   // 366
        "через Обзор.",                    // 367

        //   1-bit loading
        "BMP/BMX Ч/Б",                     // 368
        "Загрузка...",                     // 369

        //   Too big (374 + W x H)
        "Слишком большой",                 // 370
        "Рисунок больше, чем",             // 371
        "позволяет холст",                 // 372
        "этого телефона.",                 // 373
        "Максимум: ",                      // 374
        "Сначала уменьшите его.",          // 375

        //   Zero width or height
        "Неверный размер",                 // 376
        "В файле указана",                 // 377
        "ширина или высота 0.",            // 378
        "Возможно, файл",                  // 379
        "повреждён или это",               // 380
        "не тот формат.",                  // 381

        //   Unsupported bit depth
        "Неподдерживаемый BMP",            // 382
        "Открываются только BMP",          // 383
        "с 1, 8 или 24 битами",            // 384
        "на точку.",                       // 385
        "Пересохраните рисунок",           // 386
        "в одном из них.",                 // 387

        //   Wrong format (line 3: 391 BMP, 405 WBMP, 422 GIF)
        "Не тот формат",                   // 388
        "Этот файл - не",                  // 389
        "рисунок формата",                 // 390
        "BMP",                             // 391
        "Его заголовок не",                // 392
        "подходит к формату.",             // 393

        //   Read error (397) or write error (421)
        "Ошибка",                          // 394
        "Что-то пошло не так:",            // 395
        "не удалось",                      // 396
        "прочитать файл.",                 // 397
        "Проверьте путь,",                 // 398
        "память и место.",                 // 399

        //   Format titles and progress (405 is line 3 of the wrong-format box)
        "BMP 256 цветов",                  // 400
        "BMP 24 бита",                     // 401
        "Подбор палитры",                  // 402
        "Проход ",                         // 403
        "WBMP",                            // 404
        "WBMP (тип 0)",                    // 405

        //   16x64 import: wrong size
        "Неверный размер",                 // 406
        "Для этого импорта",               // 407
        "нужен рисунок ровно",             // 408
        "16x64 точки",                     // 409
        "(ширина 16, высота 64),",         // 410
        "чёрно-белый.",                    // 411

        //   16x64 import: not 1-bit
        "Не чёрно-белый",                  // 412
        "Для этого импорта",               // 413
        "нужен чёрно-белый",               // 414
        "BMP (1 бит на точку).",           // 415
        "Пересохраните его",               // 416
        "как Ч/Б BMP.",                    // 417

        //   Save titles, write-error line 421, GIF title 422, GIF progress
        "BMP Ч/Б",                         // 418
        "BMX",                             // 419
        "Сохранение...",                   // 420
        "записать файл.",                  // 421
        "GIF",                             // 422
        "Распаковка...",                   // 423

        //   Unexpected error (ICO save; any action)
        "Ошибка",                          // 424
        "Операция не удалась:",            // 425
        "ошибка файла или памяти.",        // 426
        "Файл ICO мог",                    // 427
        "остаться неполным.",              // 428
        "Освободите память.",              // 429
        "Сжатие...",                       // 430

        // Camera (EditorCanvas dialogs)
        //   Before the snapshot
        "Камера",                          // 431
        "Наведите и нажмите 5",            // 432
        "или джойстик.",                   // 433
        "Левый софт - отмена.",            // 434
        "Снимок заменит",                  // 435
        "текущий рисунок.",                // 436

        //   No camera API
        "Камера",                          // 437
        "Телефон не даёт",                 // 438
        "доступа к камере",                // 439
        "(нет видео-",                     // 440
        "управления MMAPI).",              // 441
        "Снимки недоступны.",              // 442

        //   Rotate the snapshot (confirm)
        "Камера",                          // 443
        "Повернуть снимок",                // 444
        "на 90 градусов?",                 // 445
        "Выберите Да, если",               // 446
        "камера снимает",                  // 447
        "горизонтально."                   // 448
    };

    // English texts
    static String[] textsEn = {
        "",                                // 0, indices start at 1

        // Splash and start menu
        "Author's e-mail:",                // 1
        "Exit",                            // 2
        "",                                // 3 (not used)
        "New picture",                     // 4
        "Open BMP/BMX",                    // 5
        "Open PNG, JPG...",                // 6
        "Open GIF",                        // 7
        "Open WBMP",                       // 8
        "Open BM 16x64",                   // 9
        "Video-GIF",                       // 10
        "Unpack aniGIF",                   // 11
        "BMPs->GIFs",                      // 12
        "Quick start",                     // 13
        "Back",                            // 14
        "OK",                              // 15

        // Picture size (GridSizeCanvas)
        "New picture",                     // 16
        "Canvas size",                     // 17
        "Raster size",                     // 18
        "Width:",                          // 19
        "Height:",                         // 20

        // Picture type (PictureTypeScreen)
        "Picture type",                    // 21
        "BMP 256 colors",                  // 22
        "BMP black/white",                 // 23
        "BMX b/w, 4 frames",               // 24

        // Control setup (SettingsCanvas)
        "Control setup",                   // 25
        "Draw with:",                      // 26
        "digit keys",                      // 27
        "joystick",                        // 28

        // Colour pick help (ColorPicker 29-31, PixelCanvas 32, 33, 31)
        "Transparent color:",              // 29
        "Aim and press 5",                 // 30
        "OK - done",                       // 31
        "Color to fill:",                  // 32
        "Aim and press 5",                 // 33

        // Frame number prefix
        "Frame ",                          // 34

        // EditorCanvas progress (title, text)
        "Rotate",                          // 35
        "Computing...",                    // 36
        "Copying back...",                 // 37
        "Mirror",                          // 38
        "Processing...",                   // 39
        "Canvas size",                     // 40
        "Processing...",                   // 41
        "Raster size",                     // 42
        "Clipboard",                       // 43
        "Pasting...",                      // 44
        "Invert",                          // 45
        "Inverting...",                    // 46
        "Tile",                            // 47
        "Working...",                      // 48
        "Contrast",                        // 49
        "Processing...",                   // 50
        "Redrawing...",                    // 51
        "Brightness",                      // 52
        "Color balance",                   // 53
        "Gamma",                           // 54
        "Saving...",                       // 55
        "Loading...",                      // 56
        "Please wait...",                  // 57

        // EditorCanvas dialogs: title and five lines each
        //   BMPs->GIFs finished
        "BMPs->GIFs",                      // 58
        "Done! All BMP frames",            // 59
        "are saved as GIF:",               // 60
        "1.gif, 2.gif and so on,",         // 61
        "in the same folder",              // 62
        "as the BMP frames.",              // 63

        //   Browse font without a loaded font
        "No font",                         // 64
        "No PCF font is loaded.",          // 65
        "Load one first:",                 // 66
        "'0' > Load font",                 // 67
        "Bundled fonts:",                  // 68
        "'0' > Unpack FP",                 // 69

        //   Exit (confirm)
        "Exit",                            // 70
        "Quit the program?",               // 71
        "The settings will",               // 72
        "be saved.",                       // 73
        "An unsaved picture",              // 74
        "will be lost!",                   // 75

        //   Rotate: selection not square
        "Rotate",                          // 76
        "Only a square",                   // 77
        "selection can be",                // 78
        "rotated.",                        // 79
        "Select an area with",             // 80
        "equal width and height.",         // 81

        //   Effect needs the Uni palette
        "Uni-effects",                     // 82
        "This effect needs",               // 83
        "the Uni palette.",                // 84
        "Convert the picture:",            // 85
        "'*' > Uni-palette",               // 86
        "and try again.",                  // 87

        //   Bevel: selection thinner than 2
        "Bevel",                           // 88
        "The selection is",                // 89
        "too thin.",                       // 90
        "Bevel needs an area",             // 91
        "of at least 2x2",                 // 92
        "dots.",                           // 93

        //   Scanline: doubled picture too big
        "Scanline 2x",                     // 94
        "The picture is too",              // 95
        "big: made twice as",              // 96
        "large, it would not",             // 97
        "fit on the canvas.",              // 98
        "Make it smaller first.",          // 99

        //   Already in the Uni palette
        "Uni-palette",                     // 100
        "The picture already",             // 101
        "uses the Uni palette.",           // 102
        "Uni-effects can be",              // 103
        "used right away.",                // 104
        "Nothing was changed.",            // 105

        //   Uni palette progress, copy and cut
        "Uni-palette",                     // 106
        "Copying...",                      // 107
        "Cutting...",                      // 108

        //   Paste: clipboard empty
        "Paste",                           // 109
        "The clipboard is",                // 110
        "empty.",                          // 111
        "Select an area and",              // 112
        "copy it first:",                  // 113
        "'#' > Copy",                      // 114

        //   Tile: clipboard empty
        "Tile",                            // 115
        "The clipboard is",                // 116
        "empty. Tile fills the",           // 117
        "selection with the",              // 118
        "copied piece. First:",            // 119
        "'#' > Copy",                      // 120

        //   Memclean (before and after + 123)
        "Memclean",                        // 121
        "Free memory before:",             // 122
        " bytes",                          // 123
        "Free memory after:",              // 124
        "Memory is cleaned.",              // 125

        //   AutoMemclean (confirm; 126/127 is the state line)
        "Now: ON",                         // 126
        "Now: OFF",                        // 127
        "AutoMemclean",                    // 128
        "Auto memory cleaning",            // 129
        "Slower, but fewer hangs.",        // 130
        "Switch it over?",                 // 131

        //   Unpack FP (confirm)
        "Unpack FP",                       // 132
        "Unpack the font pack",            // 133
        "(4 PCF fonts) into",              // 134
        "Pictures/Fonts?",                 // 135
        "The folder is made",              // 136
        "if it is missing.",               // 137

        //   Font did not load
        "Load font",                       // 138
        "Could not load",                  // 139
        "the font.",                       // 140
        "Choose a PCF file,",              // 141
        "for example from",                // 142
        "Pictures/Fonts.",                 // 143

        //   Font loaded
        "Load font",                       // 144
        "The font is loaded.",             // 145
        "The Text tool now",               // 146
        "writes with it.",                 // 147
        "'0' > Unload font",               // 148
        "brings the usual back.",          // 149

        //   Zoom refused in split view
        "Zoom",                            // 150
        "2x zoom is not",                  // 151
        "available in split",              // 152
        "view on a narrow",                // 153
        "(101-dot) screen.",               // 154
        "Turn Explode off first.",         // 155

        //   Not available (156-161 MIDP 1; 162-164 WBMP from a colour picture)
        "Not available",                   // 156
        "This function",                   // 157
        "is not available",                // 158
        "on this phone:",                  // 159
        "it needs MIDP 2.0.",              // 160
        "Sorry!",                          // 161
        "for this picture.",               // 162
        "WBMP is saved only",              // 163
        "from b/w BMP or BMX.",            // 164

        //   ICO needs 16x16 (with 157, 158, 162)
        "ICO 16x16",                       // 165
        "ICO needs a picture",             // 166
        "of exactly 16x16 dots.",          // 167

        //   Hints before Video-GIF (172, 173), BMPs->GIFs (174, 175), Unpack GIF (176, 177)
        "Hint",                            // 168
        "In the file browser",             // 169
        "open the folder with",            // 170
        "the frames named",                // 171
        "1.gif, 2.gif... and",             // 172
        "pick any of them.",               // 173
        "1.bmp, 2.bmp... and",             // 174
        "pick any of them.",               // 175
        "pick the animated GIF.",          // 176
        "Frames go beside it.",            // 177

        //   Comparator
        "Comparator",                      // 178
        "The picture is put",              // 179
        "into the comparator.",            // 180
        "In the preview (red",             // 181
        "key) press 5 to",                 // 182
        "compare with it.",                // 183

        //   Colorswitch with FG = BG
        "Colorswitch",                     // 184
        "The FG and BG",                   // 185
        "colors are the same.",            // 186
        "Colorswitch paints",              // 187
        "FG with BG: pick two",            // 188
        "different colors.",               // 189

        // Common soft keys and the paste screen
        "Cancel",                          // 190
        "Place the piece",                 // 191
        "X: ",                             // 192
        "Y: ",                             // 193
        "Yes",                             // 194
        "No",                              // 195
        "Browse",                          // 196

        // Palette (PaletteCanvas)
        "Palette",                         // 197
        "FG",                              // 198
        "BG",                              // 199
        "Edit",                            // 200

        // Unpack GIF (ConvertScreen)
        //   No file chosen
        "Unpack GIF",                      // 201
        "No file was chosen.",             // 202
        "In the browser pick",             // 203
        "an animated GIF.",                // 204
        "Its frames are saved",            // 205
        "beside it: 1.gif...",             // 206

        //   Unpack failed
        "Unpack GIF",                      // 207
        "Could not unpack",                // 208
        "this GIF.",                       // 209
        "The file may be",                 // 210
        "damaged, or there is",            // 211
        "no free space.",                  // 212
        "Unpacking GIF",                   // 213

        // PaintCanvas progress (title, subtitle)
        "Bevel",                           // 214
        "Processing...",                   // 215
        "Gradient",                        // 216
        "Hot air",                         // 217
        "Applying...",                     // 218
        "Stars",                           // 219
        "3D",                              // 220
        "Stroke",                          // 221
        "Shadow",                          // 222
        "Glow",                            // 223
        "Blur",                            // 224
        "SuperPaste",                      // 225
        "Drawing...",                      // 226
        "Colorswitch",                     // 227
        "Scanline 2x",                     // 228
        "Redrawing...",                    // 229
        "Saving...",                       // 230
        "Loading...",                      // 231

        // Select and shadow help
        "Select: 5 sets corners",          // 232
        "Shadow offset",                   // 233

        // Support (AboutCanvas)
        "Support",                         // 234
        "OK",                              // 235
        "Support the author",              // 236
        "Wallets for donations:",          // 237
        "Homepage",                        // 238
        "News, fonts, updates:",           // 239

        // Tool grids (QuickMenu)
        "Select",                          // 240

        // BMPs->GIFs (BatchImportCanvas) and Video-GIF (FrameEditorCanvas)
        //   No folder chosen (245 BMP, 263 GIF)
        "No folder",                       // 241
        "Nothing was chosen.",             // 242
        "In the browser open",             // 243
        "the folder with",                 // 244
        "1.bmp, 2.bmp... and",             // 245
        "pick any file in it.",            // 246

        //   No frames found
        "No frames",                       // 247
        "No frames found in",              // 248
        "this folder.",                    // 249
        "Frames must be named",            // 250
        "1, 2, 3... in a row,",            // 251
        "e.g. 1.bmp or 1.gif.",            // 252

        //   Folder could not be read
        "Error",                           // 253
        "Could not read",                  // 254
        "the folder.",                     // 255
        "Check the path",                  // 256
        "and the memory card,",            // 257
        "then try again.",                 // 258

        //   List title "Frames (" + count + ")", waiting text, delay box
        "Frames (",                        // 259
        ")",                               // 260
        "Please wait...",                  // 261
        "All frames",                      // 262
        "1.gif, 2.gif... and",             // 263

        //   Frames of different size
        "Different sizes",                 // 264
        "The frames are not",              // 265
        "all the same size.",              // 266
        "All frames must have",            // 267
        "the same width",                  // 268
        "and height.",                     // 269

        //   Frame is not a GIF (file name in line 2)
        "Not a GIF",                       // 270
        "This frame:",                     // 271
        "is not a GIF file.",              // 272
        "Save it as GIF",                  // 273
        "and try again.",                  // 274

        //   Writing anim.gif, done, write error (frame name in line 4)
        "Saving anim.gif...",              // 275
        "Video-GIF",                       // 276
        "Done! The animation",             // 277
        "is saved as anim.gif",            // 278
        "in the folder",                   // 279
        "with the frames.",                // 280
        "Enjoy!",                          // 281
        "Write error",                     // 282
        "Could not write",                 // 283
        "anim.gif.",                       // 284
        "Stopped at frame:",               // 285
        "Check the free space.",           // 286
        "Delay, ms",                       // 287
        " ms",                             // 288

        // Players
        "BMX Player",                      // 289
        "Player 16x64",                    // 290

        // Text tool (TextEditorCanvas)
        "Enter text",                      // 291
        "Font symbol",                     // 292
        "U",                               // 293
        "I",                               // 294
        "B",                               // 295
        "System",                          // 296
        "Monospace",                       // 297
        "Proportional",                    // 298
        "Small",                           // 299
        "Medium",                          // 300
        "Large",                           // 301
        "Left, ",                          // 302
        "Center, ",                        // 303
        "Right, ",                         // 304
        "top",                             // 305
        "bottom",                          // 306

        // Option screens (OptionsCanvas)
        "Relief:",                         // 307
        "Raised",                          // 308
        "Sunken",                          // 309
        "Direction:",                      // 310
        "Left - right",                    // 311
        "Top - bottom",                    // 312
        "Width:",                          // 313
        "Narrow (1 dot)",                  // 314
        "Wide (2 dots)",                   // 315
        "Mode:",                           // 316
        "Simple",                          // 317
        "Blended",                         // 318
        "Adaptation",                      // 319
        "Plain",                           // 320
        "Precise",                         // 321
        "Fill where:",                     // 322
        "Whole selection",                 // 323
        "Pick a color",                    // 324
        "Mirror",                          // 325
        "Flip:",                           // 326
        "Rotate",                          // 327
        "Direction:",                      // 328
        "Clockwise",                       // 329
        "Counter-clockwise",               // 330
        "Interpolation",                   // 331
        "Method:",                         // 332
        "Uni-palette",                     // 333
        "Hyper-palette",                   // 334

        // Sliders (ParamSliderCanvas)
        "Transparency",                    // 335
        "Spray",                           // 336
        "Line weight",                     // 337
        "Level",                           // 338
        "Thickness",                       // 339

        // Update (UpdateScreen)
        "Update",                          // 340
        "Connecting...",                   // 341
        "Your version:",                   // 342
        "Latest version:",                 // 343
        "What's new:",                     // 344

        // Palette colour editor (PaletteColorEditor)
        "Palette color",                   // 345

        // File browser (FileBrowser)
        "Select",                          // 346
        "Cancel",                          // 347
        "This folder",                     // 348
        "New folder",                      // 349
        "Delete",                          // 350
        "Rename...",                       // 351
        "Drives",                          // 352
        "Confirm",                         // 353
        "Delete ",                         // 354
        "No",                              // 355
        "Yes",                             // 356
        "Rename",                          // 357
        "Back",                            // 358
        "Create",                          // 359
        "Choose a drive",                  // 360

        // Font browser (FontBrowserCanvas)
        "Insert",                          // 361

        // Loading and saving (ImageCodecCanvas)
        //   File not found
        "File not found",                  // 362
        "There is no file",                // 363
        "at this path.",                   // 364
        "Check the name or",               // 365
        "use Browse to pick",              // 366
        "the file.",                       // 367

        //   1-bit loading
        "BMP/BMX b/w",                     // 368
        "Loading...",                      // 369

        //   Too big (374 + W x H)
        "Too big",                         // 370
        "The picture is larger",           // 371
        "than the canvas",                 // 372
        "of this phone.",                  // 373
        "Max size: ",                      // 374
        "Make it smaller first.",          // 375

        //   Zero width or height
        "Bad size",                        // 376
        "The file says the",               // 377
        "width or height is 0.",           // 378
        "It may be damaged",               // 379
        "or not a picture",                // 380
        "of this format.",                 // 381

        //   Unsupported bit depth
        "Unsupported BMP",                 // 382
        "Only BMP files with",             // 383
        "1, 8 or 24 bits per",             // 384
        "dot can be opened.",              // 385
        "Save the picture in",             // 386
        "one of these modes.",             // 387

        //   Wrong format (line 3: 391 BMP, 405 WBMP, 422 GIF)
        "Wrong format",                    // 388
        "This file is not a",              // 389
        "picture of format",               // 390
        "BMP",                             // 391
        "Its header does not",             // 392
        "match this format.",              // 393

        //   Read error (397) or write error (421)
        "Error",                           // 394
        "Something went wrong:",           // 395
        "could not finish",                // 396
        "reading the file.",               // 397
        "Check the path, the",             // 398
        "memory and the space.",           // 399

        //   Format titles and progress (405 is line 3 of the wrong-format box)
        "BMP 256 colors",                  // 400
        "BMP 24 bit",                      // 401
        "Picking palette",                 // 402
        "Pass ",                           // 403
        "WBMP",                            // 404
        "WBMP (type 0)",                   // 405

        //   16x64 import: wrong size
        "Wrong size",                      // 406
        "This import needs",               // 407
        "a picture of exactly",            // 408
        "16x64 dots",                      // 409
        "(16 wide, 64 high),",             // 410
        "black and white.",                // 411

        //   16x64 import: not 1-bit
        "Not black/white",                 // 412
        "This import needs",               // 413
        "a black-and-white",               // 414
        "BMP (1 bit per dot).",            // 415
        "Save it as b/w BMP",              // 416
        "and try again.",                  // 417

        //   Save titles, write-error line 421, GIF title 422, GIF progress
        "BMP b/w",                         // 418
        "BMX",                             // 419
        "Saving...",                       // 420
        "writing the file.",               // 421
        "GIF",                             // 422
        "Decoding...",                     // 423

        //   Unexpected error (ICO save; any action)
        "Error",                           // 424
        "The operation failed:",           // 425
        "file or memory error.",           // 426
        "The ICO file may be",             // 427
        "incomplete.",                     // 428
        "Free memory and retry.",          // 429
        "Compressing...",                  // 430

        // Camera (EditorCanvas dialogs)
        //   Before the snapshot
        "Camera",                          // 431
        "Aim and press 5 or",              // 432
        "the joystick to shoot.",          // 433
        "Left soft key: cancel.",          // 434
        "The snapshot replaces",           // 435
        "the current picture.",            // 436

        //   No camera API
        "Camera",                          // 437
        "This phone gives no",             // 438
        "access to its camera",            // 439
        "(no MMAPI video",                 // 440
        "control).",                       // 441
        "Snapshots are off.",              // 442

        //   Rotate the snapshot (confirm)
        "Camera",                          // 443
        "Rotate the snapshot",             // 444
        "by 90 degrees?",                  // 445
        "Choose Yes if the",               // 446
        "camera gives a wide",             // 447
        "(landscape) image."               // 448
    };

    /**
     * Returns text number index (1..448) in the current language. Every call for the same index
     * and language returns the same String object, because FileBrowser, FrameEditorCanvas and the
     * progress screens compare these texts with ==.
     */
    static String getString(int index) {
        // Only the value 0 picks Russian; every other value, including a value outside 0 and 1,
        // falls through to English, so a corrupt saved setting still yields readable text rather
        // than an error.
        if (language == 0) {
            // The index is used as is with no range check: a value below 0 or past the last entry
            // throws ArrayIndexOutOfBoundsException, and 3 returns its placeholder entry. For
            // example, index 15 gives "Ок" here and "OK" in the English array.
            return textsRu[index];
        }
        // Both arrays are indexed the same way, so a number that is valid for one must exist in
        // the other too; an entry added to only one array makes the lookup fail or return the
        // wrong text in the other language.
        return textsEn[index];
    }
}
