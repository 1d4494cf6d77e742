package tallavex;

/** List cursor state. */
class Cursor {
    /** Cursor X position. */
    int posX;
    /** Cursor Y position. */
    int posY;
    /** Number of items in the list. */
    int count;
    /** Currently selected index. */
    int selected;
    /** Item labels. */
    String[] items;
}
