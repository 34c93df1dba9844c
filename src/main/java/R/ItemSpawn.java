package R;

/**
 * A record of a map cell whose content is gone: kind 1 for a beaten enemy, kind 2 for a picked-up
 * item. The game keeps them in GameLoop.npcs and the save game stores their four values.
 */
public class ItemSpawn {
    /**
     * map is the map index that GameLoop.loadMap takes; x and y are the cell's column and row.
     */
    public int map;
    public int x;
    public int y;
    public int kind;

    public ItemSpawn(int map, int x, int y, int kind) {
        this.map = map;
        this.x = x;
        this.y = y;
        this.kind = kind;
    }
}
