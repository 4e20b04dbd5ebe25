public class Platform {
    public static final int OFF = -10000000;   // surfaceAt off the platform
    public int left;     // x range of the surface, 1/10000 px
    public int right;
    public int height;   // flat surface, 1/10000 px above the bottom

    public Platform(int left, int right, int height) {
        this.left = left;
        this.right = right;
        this.height = height;
    }

    public int surfaceAt(int x) {
        return x >= left && x <= right ? height : OFF;
    }

    // where a respawned player is put
    public int locate(int x) {
        return height;
    }

    // the player stands on it: a platform it dropped through counts again
    public void land(Sprite s) {
        Level.activeObject = this;
        Level.player.checkBounds();
    }

    public void release(Sprite s) {
        if (s == Level.player && Level.activeObject == this) {
            Level.activeObject = null;
        }
    }

    public boolean canHold(Object o, Sprite s) {
        return o == this;
    }
}
