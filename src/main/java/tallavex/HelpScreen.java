/*
 * Shows paged, scrollable help text on a Canvas. Each entry of the page array is one page, and the
 * left and right game actions step through the pages, wrapping around at both ends. The current
 * page is word-wrapped into lines that WidgetPainter keeps in the canvasState list. A full redraw
 * of the title with its page counter, the wrapped list and the soft keys happens only when
 * needRedraw is set, by a page change or a new instance. The list itself is drawn on every paint,
 * so scrolling through WidgetPainter.handleListKey shows up without rebuilding it. The page
 * position is static and survives between instances, and the left soft key or end key hands
 * control back to the menu screen.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Combines the Canvas key callbacks with the CommandListener role. Navigation here depends only on
 * key events, because commandAction takes no action.
 */
public class HelpScreen extends javax.microedition.lcdui.Canvas
  implements CommandListener

{
  /**
   * List state shared with WidgetPainter. drawWrapped loads the wrapped lines into it through
   * initList, handleListKey moves within it, and drawList paints from it, so all three must be
   * given this same object.
   */
  Cursor canvasState = new Cursor();

  /**
   * One per instance, like canvasState, so a newly opened help screen draws its page in full. It
   * is cleared by paint and set again on every page change.
   */
  boolean needRedraw = true;
  /**
   * Static, so it is shared by every instance: a help screen created later opens on the page shown
   * last, not on the first. It stays within 0 to pages.length-1 because keyPressed wraps it at
   * both ends.
   */
  static int pageIndex = 0;

  /**
   * Each element is one help page, shown whole after wrapping and scrollable as a list. The title
   * counter and the wrap-around bounds in keyPressed both come from the array length, so pages can
   * be added or removed without other changes.
   */
  String pages[] =
  {
            "ЧТО ЭТО: TallaVex - графический редактор для мобил Сименс MIDP-1.0, а также мобил MIDP-2.0 других производителей, поддерживающих JSR-75. Рисует рисунки (максимальный размер - экран вашей мобилы) формата BMP чернобелые и 256-цветные, анимации BMX чернобелые,",
            "рисунки GIF 256-цветные статические и АНИМИРОВАННЫЕ(!),рисунки WBMP чернобелые и рисунки ICO размером 16x16 точек (для использования в качестве SHORTCUT ICON - значка в заголовке сайта).",
            "ОТКУДА: Программист - Сокол; домашняя страница - author-site.example или WAP-версия: author-site.example/index.wml; Замечания и предложения сюда: ICQ:123456789; E-MAIL: author@author-site.example =)",
            "ИНТЕРФЕЙС: в главном окне слева вверху - поле для рисования, справа от которого отображается тип редактируемого рисунка (BMP если растр или BMX если анимация), цветность рисунка (Цветной или Ч/Б),",
            "размер рисунка, номер кадра (если тип рисунка BMX), текущая позиция курсора, два выбранных цвета - ПЦ (передний цвет, т.е. цвет для работы инструментов) и ЗЦ (задний цвет, цвет для фона.",
            "Например при очистке некоторой области - она будет закрашена цветом ЗЦ), инструмент (карандаш, кисть и т.д.) и текущий тип рисования линий - сплошной или пунктир.",
            "По бокам от поля рисования могут быть полосы прокрутки если рисунок не помещается в поле рисования целиком.",
            "КЛАВИАТУРА: по умолчанию (при выборе после запуска 'рисования цифрами') - клавиши телефона имеют такие функции: '1','2','3','4','6','7','8','9' - управление курсором; '5' - действие; '0' - 'Меню Опций';",
            "'*' - меню 'Uni-эффектов'; '#' - меню для работы с выделением и буфером обмена; ДЖОЙСТИК: 'Влево' - при рисунке Ч/Б размером 32*32 точки - меню '16*64', при цветном рисунке - Обмен ПЦ и ЗЦ местами;",
            "'Вправо' - 'Меню Команд'; 'Вверх' - отмена последнего действия; 'Вниз' - взять цвет в ПЦ (а если в ПЦ уже такой есть - то в ЗЦ); При этом если в при запуске вы выбрали 'рисование джойстиком' -",
            "то вышеописанные функции кнопок джойстика меняются местами с функциями кнопок '2','4','6','8'; левая софт-кей - при цветном рисунке вызов редактора палитры; правая софт-кей - меню выбора инструментов рисования;",
            "'Взять трубку' - сменить тип линии (сплошная или пунктир); 'Положить трубку' - предварительный просмотр рисунка. Вот и все клавиши =) Запомнили? Лучше спишите на бумажку =)",
            "Siemens MC60 КЛАВИАТУРА: на МС60 нет клавиш джойстика 'влево' и 'вправо' - поэтому им в паинткаде следует вместо 'Влево' нажимать '*', а вместо 'Вправо' - '#'. Исключение - главное окно,",
            "чтобы из него вызвать меню кнопки 'Влево' - следует нажать '0', а затем '*'. Соответственно для меню кнопки 'Вправо' - '0', а затем '#';",
            "Другие мобилы КЛАВИАТУРА: Клавиши 'Положить трубку' и 'Снять трубку' при можно нажать из главного окна с помощью соответствующих последовательностей: 'Вправо'-'*' и 'Вправо'-'#'",
            "Sony Ericsson КЛАВИАТУРА: Изза определённых причин вместо софткеев используются клавиши 'c' и 'стрелка'. В то время как функции 'с' и 'стрелки' переложены на последовательности (см.одну страницу назад).",
            "ЭФФЕКТЫ И КОМАНДЫ: все эффекты и команды за редким исключением работают с выделенной областью, многие работают кроме того с некоторым цветом, а также с буфером обмена (операции с ним - на клавише '#').",
            "Возможно изменение размеров растра (масштабирование изображения) и холста (урезание изображения) - в меню кнопки 'Вправо'",
            "FAQ - 'Прога виснет! Как бороться с этим?': виснет программа в большинстве случаев не изза того что в ней есть ошибки, а изза нехватки ОПЕРАТИВНОЙ памяти (не той, что на диске телефона, где хранятся проги, мелодии, картинки)",
            "Итак чтобы было меньше зависаний: 1) Для рисования цветных картинок пользуйтесь форматом BMP, и только когда уже картинка нарисована - ТОЛЬКО ТОГДА сохраняйте её в GIF или другие форматы.",
            "Лучше перед таким сохранением из BMP в GIF выйти из паинткада и запустить его вновь, чтобы очистить оперативную память. 2) Включите Автоочистку (меню '0') - это слегка затормозит работу, но уменьшит количество зависаний",
            "3)Не нажимайте кучу кнопок когда программа временно застыла на экране. Если например при открытии гиф висит пустой экран - не думайте что программа зависла, подождите как минимум минуту-две - она очнётся =)",
            "FAQ - 'как открыть файл?': в главном окне жмём '0', выбираем пункт 'Открыть...', выбираем тип открываемого файла, далее вводим путь к файлу вручную либо нажимаем правую софт-кей => 'Обзор' и выбираем наш файл. Нажимаем Ок в окне ввода пути.",
            "FAQ - 'PNG,JPG открыть хочу!': читай следующую страницу про пункт 'Открыть '???''",
            "FAQ - 'открыть '???' - что это': если ваш телефон имеет MIDP-2.0 (все сименсы версий х65/75 и новее), то вы можете открывать даже PNG и JPG файлы средствами телефона. Именно для этого и предназначен пункт открытия '???'.",
            "при таком способе открытия всегда используется перевод из 24битного в 256 цветный рисунок. Поэтому перед таким открытием не забудьте выбрать желаемый тип Адаптации и желаемый метод Подбора цвета в меню кнопки 'Вправо'.",
            "FAQ - 'как сохранить файл?': почти как при открытии (см.предыдущий пункт помощи) - жмём '0', затем 'Сохранить...', выбираем тип, далее вводим вручную путь, либо выбираем через 'Обзор'.",
            "Также в 'обзоре' есть команда 'В этой папке' - позволяющая выбрать путь к некоторой папке и дописать имя файла уже вручную. Затем нажать Ок.",
            "FAQ - 'снимок камерой': В мобилах с MIDP2.0 и встроенной камерой выбор меню 'Вправо'-'Фото' позволит сфоткать фрагмент, разместив его на рисунке (с учётом выбранного метода адаптации и режима подбора цвета).",
            "FAQ - 'как сделать анимированный GIF?': создаём пустую папку (это можно сделать командой 'Создать папку' в 'Обзоре'), рисуем и сохраняем в эту папку GIF файлы (кадры будущей анимации) под именами 1.gif, 2.gif, 3.gif и т.д.",
            "Затем жмём '0'=>'Видео-GIF'. Указываем один из файлов-кадров. В открывшемся окне можем установить задержку каждого кадра (или для всех сразу) нажатием '5' или 'Вправо'. Также можем установить очистку кадров - нажав на любом из кадров 'Влево' или '4'.",
            "Значок Х слева от кадров - означает что между кадрами будет очистка, и кадры с прозрачным фоном не наложатся друг на друга. Это и есть очистка кадров =)",
            "Итак, затем жмём Ок - в папке с кадрами появится anim.gif - это и есть полученный анимированный GIF",
            "FAQ - 'как разобрать анимированный GIF на кадры?': создаём пустую папку (это можно сделать командой 'Создать папку' в 'Обзоре'), кладём в эту папку наш анимированный GIF. Затем жмём '0'->'Разбор GIF' и выбираем наш GIF - в папке появятся все кадры с именами 1.gif, 2.gif и т.д.",
            "FAQ - 'как узнать какие цвета из палитры используются в рисунке?': запустив окно отображения палитры нажмите 'Вправо' - цвета, которые использованы в рисунке станут 'незаполненными' до конца (как банки с краской) =)",
            "FAQ - 'как работать с внешними шрифтами?': Начиная с версии 1.3 TallaVex поддерживает нестандартные шрифты. Их можно скачать по адресу http://author-site.example/fonts.htm в виде файлов с расширением PCF (TallaVex Font). Также можно извлечь в 0:\\Pictures\\Fonts стандартный пакет шрифтов FontPack выбрав '0'->'Извлечь FP'",
            "Чтобы загрузить в TallaVex шрифт PCF - нажмите '0'->'Открыть шрифт' и выберите файл шрифта. Теперь инструмент Текст будет использовать загруженный шрифт. Чтобы выгрузить загруженный шрифт - нажмите '0'->'Закрыть шрифт'. Теперь 'Текст' снова будет использовать стандартный шрифт",
            "Причём при использовании PCF-шрифтов - в окне позиционирования текста клавиши 2,3,4,5,6 выполняют иные функции: 2 - масштаб х2, 4,5 - горизонтальный интервал между буквами, 3,6 - вертикальный интервал между строками",
            "FAQ - 'как работать со шрифтами-значками?': Начиная с версии 1.302 в PaintCADе появилась команда 'Вправо'-'Обзор шрифта' - здесь, переключая символы клавишами влево и вправо, можно выбрать нужный символ и вставить его в рисунок. Как следствие появились шрифты-значки",
            "- наборы рисунков для быстрой вставки с помощью 'Обзора шрифта'. Для мобильников серий х55/60 были выпущены несколько урезанных шрифтов с буквой s (типа WING16S.PCF). Для MIDP2.0 рекомендуется использовать значки 22, 30 и других размеров - эти шрифты не урезаны, и весят многовато (30-тый размер - 50 килобайт), на х55/60 они не загрузятся.",
            "FAQ - 'открыл BMP24бит, а качество - отстой. Что делать?': при открытии BMP 24битного по умолчанию используется метод UNI-палитры - цвета адаптируются по 256-цветный режим. Способа адаптации два - они в меню 'Вправо'>'Адаптация'. Обычная адаптация - простое приближение",
            "Но зато при обычной адаптации не искажается информация о цветах. Второй способ адаптации - точная. Этот способ более точно приблизит рисунок к реальному 24 битному изображению, внеся цветовой шум в рисунок. Этот способ исказит информацию о цветах.",
            "Кроме метода UNIпалитры с его двумя типами адаптации также можно выбрать в меню 'Вправо'>'Подбор цвета' второй метод - Гипер-палитра. Этот метод достаточно долго грузит рисунок, подбирая палитру так, чтобы в ней были только использующиеся в рисунке цвета.",
            "Получается очень качественное изображение, но палитра - не UNI, поэтому UNI-эффекты недоступны. На мобилах х55/60 процесс подбора отображается. На х65/75 мобила ненадолго подвисает как бы: Тест подбора палитры 24битного изображения 132х176 - занял около 30 секунд по времени. Так что надо просто ждать открытия рисунка. Зависания здесь нет.",
            "FAQ - 'BMPs->GIFs': в принципе при создании анимированного GIF вы можете сохранять кадры в виде BMP файлов: 1.bmp, 2.bmp. Это ускорит время сохранения и уменьшит вероятность сбоев. Затем чтобы перевести все кадры в GIF формат - ",
            "просто выберите 0>'BMPs->GIFs', укажите папку с BMP кадрами - и в ней же появятся GIF кадры. ВНИМАНИЕ: этот процесс может занять минуту и более (в среднем от 4 до 10 секунд на сохранение одного GIF на сименсах х65/75). Просто положите телефон 'на полку' и время от времени смотрите не появилось ли на экране сообщение об удачном завершении конвертирования.",
            "FAQ - 'у меня не работают инструменты линия, круг и т.д.' - вы забыли снять выделение. Данные инструменты работают только в выделенной области рисунка (или во всём рисунке если выделение снято).",
            "Жмите '#'=>'Снять выделение' - теперь можете рисовать. Кстати если выделена какая либо часть рисунка - то значок инструмента в правом нижнем углу будет огранён пунктирной рамкой.",
            "Эта рамка будет зелёная если курсор находится в выделенной области, или красная - если вне выделенной области.",
            "FAQ - 'почему не работают uni-эффекты?' - для работы юни-эффектов требуется так называемая юни-палитра. Чтобы перевести рисунок в юни-палитру нажмите '*'=>'Uni-палитра'. Теперь юни-эффекты будут работать =)",
            "FAQ - 'на м55 один из красных цветов - серый!' - это не баг ПаинтКАДа, это баг телефона М55. На других телефонах всё работает нормально, а м55 думает что один из оттенков красного цвета - прозрачный цвет. Поэтому сквозь рисунок видно серое окно. В сохраненном рисунке это всё равно будет красный =)",
            "FAQ - 'Компаратор?': При рисовании анимаций часто требуется сравнить 2 кадра - для этого открываем исходный кадр. Жмём 'Вправо'-'В компаратор'. Теперь открыв любой другой рисунок и нажав красную кнопку для предв.просмотра - можем вызвать кадр из компаратора нажатием кнопки '5' и сравнить =)",
            "FAQ - 'полноэкранное рисование': чтобы включить/выключить полноэкранный режим нажмите два раза кнопку '*' (первое нажатие запустит меню Uni-эффектов, второе активирует широкий экран). Другой способ - выберите 'Вправо'-'Широкий экран'. При переключении данных режимов масштаб лупы автоматически сбрасывается в 1х (обусловлено алгоритмами проги).",
            "FAQ - 'центровка': чтобы расположить рисунок так, чтобы курсор оказался посередине области рисования нажмите дважды '#', либо выберите 'Вправо'-'Центровка'",
            "FAQ - 'Толшина линий': Чтобы рисовать толстыми линиями следует выбрать 'Вправо'-'Толщина линий' и поставить толщину, большую чем 1. ВНИМАНИЕ(!): толстые линии рисуются много дольше обычных, тонких.",
            "FAQ - 'я нашёл ошибку в PaintCADе' - можете зайти в ICQ и написать мне про неё. Мой UIN - 123456789. Но быстрее я отреагирую на е-маил - пишите на author@author-site.example =)",
            "ПРИМЕР 1: Рисуем зелёные штаны в красный горошек - 1) в новом рисунке сначала рисуем несколько красных горошин (с помощью инструмента 'круг' или 'круг2') на зелёном фоне. 2) Выделяем их (#,Выделить) и копируем (#,Копировать).",
            "3) Создаём новый рисунок любого размера ('0',Новый BMP/BMX), рисуем черным цветом нечто, похожее по форме на штаны (легко с помощью инструмента Полилиния - обводим ею контур штанов) затем заливаем внутреннюю область контура каким нить фиолетовым.",
            "4) Потом жмём Мозаику(#,Мозаика), выбираем 'Указать цвет' - указываем наш фиолетовый цвет (курсор в штаны и жмём 5. ) - и вместо фиолетового на штанах наши горошины!",
            "ПРИМЕР 2: Рисуем три монеты - 1) Будем использовать градиенты - для этого переводим рисунок в Uni-палитру (*,Uni-палитра). 2) Рисуем на новом рисунке каким нить фиолетовым три кружка в разных местах рисунка подальше друг от друга.",
            "3) Далее выделяем первый кружок (0,Выделить - и курсором указываем рамку выделения так, чтоб только этот наш кружок туда попал, а остальные два остались за бортом. нажимаем Ок, затем Назад - мы в главном окне).",
            "4) Далее лезем в палитру (левая софт-кей) - выбираем цвет ПЦ(передний цвет) (внизу над джойстиком написано что сейчас выбираем ПЦ) - например выберем светложелтый. Жмём джойстиком 'Вверх' (или на кнопку джойстика у кого она есть) -",
            "надпись ПЦ меняется на ЗЦ - выбираем ЗЦ тёмножелтый. Нажимаем Ок. 5) Жмём 'Вправо'=>'Адаптация' - выбираем 'Точная' - теперь градиенты будут многоцветные. Можете пропустить этот шаг и посмотреть что будет если оставить Адаптацию по умолчанию.",
            "6) После того как первая монета у нас выделена, ПЦ - светложелтый, ЗЦ - темножелтый - применяем градиент (*,Градиент) - выбираем направление - сверху-вниз, а 'куда лить' - 'Указать цвет' и указываем наш фиолетовый.",
            "Можно указать цвет с любой монеты - зальётся только первая, т.к. только она выделена. Жмём Ок - вуаля =) Далее выделяем вторую монету. Берём ПЦ светлокрасный, ЗЦ - тёмнокрасный.",
            "Применяем градиент ко второй монете (пусть она будет из красного марсианского сплава). Затем выделяем третью, ПЦ - светлозелёный, ЗЦ - тёмнозелёный, тоже льём туда градиент.",
            "В итоге три монеты, изначально одноцветные - теперь залиты тремя разными градиентами. Вот она сила выделения и градиентов.",
            "Кстати чтобы продолжить рисовать на этом рисунке и не думать понапрасну 'почему инструменты не хотят рисовать' - жмите '#'=>'Снять выделение' =) Вот так то",
            "УСЛОВИЯ РАСПРОСТРАНЕНИЯ: прога распространяется как есть (AS IS). Если она сожгёт ваш телефон дотла, то я не виноват =) А ещё да простят меня разработчики коммерческого формата GIF за то,",
            "что я бесплатно использую в PaintCADe их технологию LZW-компрессии (адаптированной под GIF) =)",
            "Приятного рЫсования =)"
  };
  
  
  /**
   * Full screen is attempted only when Platform reports type 2, and the rest of the setup does not
   * depend on that call succeeding.
   */
  public HelpScreen()
  {
    // Any Exception from the platform check or from setFullScreenMode is dropped. The screen is
    // still built, just not in full screen mode.
    try
    {
      if(Platform.getPlatformType()==2)this.setFullScreenMode(true);
    }
    catch(Exception ex){}

    // A failure while registering the listener is printed and does not stop construction.
    try{ initCommands(); }
    catch(Exception ex) { ex.printStackTrace(); }
  }
  
  // Splits the text into lines that fit the screen width, breaking after a space or punctuation
  public void drawWrapped(String text,Cursor state)
  {
    // Fixed room for 500 lines. stringsCount counts the filled entries, and they are copied into
    // an exact-size array at the end.
    String strings[] = new String[500];
    int stringsCount = 0;
    int len=0;
    int leftOverChars=0;
    // A line must measure less than this many pixels in the small monospace font; for example, a
    // 132-pixel-wide screen gives 115.
    int maxWidth = EditorCanvas.screenWidth-17;
    String width = "";
    String lost = "";
    String stringToWrap = "";
    Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    stringToWrap = text;
    int listHeight=0;
    // Derived from the screen height and passed to initList as its third argument: for a 176-pixel
    // screen, (176 - 30) / 12 = 12.
    listHeight = (EditorCanvas.screenHeight - 3*10)/12;

    // Each pass cuts one line off the front of stringToWrap and puts the unused remainder back,
    // until nothing is left.
    while (stringToWrap.length() > 0)
    {

      // Grows len one character at a time, and width holds the longest prefix checked so far that
      // measured under maxWidth. The loop stops either when the next prefix is too wide or when
      // len passes the end of the text. In the second case len is left at length+1 and width holds
      // the whole remaining text.
      while (font.stringWidth(stringToWrap.substring(0, len)) < maxWidth)
      {
        width = stringToWrap.substring(0, len);
        len++;
        if (len > stringToWrap.length())
          break;
      }
      lost = "";
      // A break point is sought only when the line ended because of width, not at the end of the
      // text. Scanning backward from the last fitting character, the first space, comma, semicolon
      // or full stop ends the line and stays on it. The characters after it go into lost to start
      // the next line. If none is found, the line is cut mid-word at the width limit.
      if (len <= stringToWrap.length()) {
        for (int i = width.length() - 1; i > -1; i--) {
          if (width.substring(i, i + 1).equals(" ") | width.substring(i, i + 1).equals(",") | width.substring(i, i + 1).equals(";") | width.substring(i, i + 1).equals(".")) {
            lost = width.substring(i + 1);
            width = width.substring(0, i + 1);
            break;
          }
        }
      }
      strings[stringsCount] = width;
      stringsCount++;

      // The remainder is the moved-back characters plus everything from index len-1, the first
      // character that did not fit. Example: if "ab cd e" fits but "ab cd ef" does not, len is 8
      // and the scan finds the space at index 5. The line becomes "ab cd " and the next text is
      // "e" + "f" = "ef". At the end of the text len-1 equals the length, so the remainder is
      // empty and the loop ends.
      stringToWrap = lost + stringToWrap.substring(len - 1, stringToWrap.length());
      // Reset so the next line is measured from the start of the new remainder.
      len = 0;
    }

    String res[];
    res = new String[stringsCount];
    // Copies only the filled entries, so the list gets exactly stringsCount lines with no null
    // slots.
    for (int i5 = 0;i5 < stringsCount;i5++)
    {
      res[i5] = strings[i5];
    }

    // Hands this page's lines to the list held in state. paint calls this only on a full redraw,
    // so key scrolling between redraws works on the same list.
    WidgetPainter.initList(state,
                res,
                listHeight);
  }

  /**
   * Declared to throw so that the constructor's catch handles any failure. It only makes this
   * canvas its own command listener.
   */
  private void initCommands()
    throws Exception
  {
    setCommandListener(this);
  }

  /**
   * No commands are added in this class, and the body ignores whatever it receives, so leaving the
   * screen goes through keyPressed.
   */
  public void commandAction(Command command,
                            Displayable screen)
  {
  }

  // List events.

  public void keyRepeated(int key)
  {
    // Held keys reach only the list, as game actions; page turning is done in keyPressed alone, so
    // holding left or right turns just one page. A redraw is forced only when handleListKey
    // reports a change, and serviceRepaints makes it finish before the method returns.
    if (WidgetPainter.handleListKey(canvasState, getGameAction(key)))
    {
      repaint();
      serviceRepaints();
    }
  }

  public void keyPressed(int keyCode)
  {
    // Each check below runs on the same key independently of the others, so a left or right press
    // both turns the page and is still offered to the list afterwards.
    int gameAction = getGameAction(keyCode);

    // Moving past the last page wraps to the first. needRedraw makes the next paint rebuild the
    // wrapped lines, the title counter and the soft keys for the new page.
    if (gameAction == Canvas.RIGHT)
    {
      pageIndex++;
      if(pageIndex>pages.length-1) pageIndex = 0;
      needRedraw = true;
      repaint();
      serviceRepaints();
    }

    if (gameAction == Canvas.LEFT)
    {
      // Wraps from the first page to the last; for example, index 0 becomes pages.length-1.
      pageIndex--;
      if(pageIndex<0) pageIndex = pages.length-1;
      needRedraw = true;
      repaint();
      serviceRepaints();
    }

    // Both exit keys leave the help. The editor's repaint flag is raised before the
    // menu screen is shown.
    if ((keyCode == EditorCanvas.softKeyLeft)|(keyCode == EditorCanvas.keyEnd))
    {
      EditorCanvas.needsRepaint = true;
      // Control goes to the menu screen, but this handler keeps running afterwards and the key is
      // still given to handleListKey below.
      EditorCanvas.showScreen(MIDlet1.menuScreen);
    }
    // Up, down and any other game action go to the list, and a repaint happens only when it
    // reports a change.
    if (WidgetPainter.handleListKey(canvasState, gameAction))
    {
      repaint();
      serviceRepaints();
    }
  }

  // Drawing code.

  protected void paint(Graphics gc)
  {
    // The title, list contents and soft keys are rebuilt only after a page change or on a new
    // instance. The flag is cleared first, so later paints caused by scrolling skip this block.
    if(needRedraw){
    needRedraw = false;

    // The counter is one-based, so pageIndex 0 shows as page 1 of pages.length.
    WidgetPainter.drawTitleBarWithIcon(
                    gc,
                    "Помощь "+Integer.toString(pageIndex+1)+"/"+Integer.toString(pages.length),
                    EditorCanvas.titleImage
                    );

    // Must run before drawList below, so that the list holds the current page's lines when it is
    // painted.
    drawWrapped(pages[pageIndex],canvasState);

    // Drawn only on a full redraw, like the title, because scrolling repaints only the list area.
    WidgetPainter.drawSoftKeys(gc,
                    UiStrings.getString(2),
                    true,
                    "",
                    true);
    }

    // Runs on every paint, so scrolling redraws from canvasState even when the surrounding parts
    // are left as they were.
    WidgetPainter.drawList(gc, canvasState);
  }
}
