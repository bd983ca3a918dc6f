/**
 * Moves an actor along a looping chain of Curve segments built from a
 * GameScreen.instance.pathTable entry and fires a shot each time its countdown runs out. start
 * picks an entry and setRoute turns it into segments, placing the actor at the chain's last end
 * point. die fires once if shotPattern is set, stops the actor and swaps in a non-looping chain
 * from diePathTable laid out relative to where it is. update advances whichever chain is current,
 * counts down shots only while not stopped, and deactivates the actor once a stopped chain is
 * done; it does not check active itself.
 */
public final class ParticleEffect extends Actor {
    public Curve route;
    public boolean active = false;
    /**
     * Counts down once per update call; see update for the period.
     */
    public long shotTimer = GameConfig.monsterShootPeriod;
    public int shotPattern;
    
    private void setRoute(int[] path) {
        route = Curve.createLooping(true);
        
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        
        for (int i = 0; i < path.length/5; i++) {
            
            // Each path entry is five ints: start x and y, end x and y as percentages, then a
            // value passed to Curve. X maps 0..100 across the grid width less the actor's width,
            // in units: gridWidthPx 100, unitsPerPixel 10, width 100 units and 50% give
            // (100-10)*10*50/100 = 450.
            startX = (GameConfig.gridWidthPx - ((position.width)/GameConfig.unitsPerPixel)) * GameConfig.unitsPerPixel * path[i*5 + 0] / 100;
            // Y percentages use half the field: 0 puts the actor's bottom at fieldHeight and 100
            // at half of it, since the value is divided by 200.
            startY = (GameConfig.fieldHeight - GameConfig.fieldHeight * path[i*5 + 1] / (100*2)) * GameConfig.unitsPerPixel - position.height;
            endX = (GameConfig.gridWidthPx - ((position.width)/GameConfig.unitsPerPixel)) * GameConfig.unitsPerPixel * path[i*5 + 2] / 100;
            endY = (GameConfig.fieldHeight - GameConfig.fieldHeight * path[i*5 + 3] / (100*2)) * GameConfig.unitsPerPixel - position.height;
            Curve newPart = new Curve(startX, startY, endX, endY, path[i*5 + 4], true);
            // Splicing at pointCount appends each segment after those already in the chain.
            route.splice(newPart, route.pointCount);
        }
        
        // An entry shorter than five ints adds no segment and leaves the actor at 0,0.
        setPosition(endX, endY);
    }
    
    public final void activate() {
        active = true;
    }
    
    public final void deactivate() {
        active = false;
    }
    
    /**
     * Fires with shotPattern when it is above 0, then builds a non-looping chain from a random
     * diePathTable entry, offset from position.position. diePathTable must not be empty.
     */
    public final void die() {
        if (shotPattern > 0) 
            GameScreen.instance.shots.fire(this, shotPattern);
        
        // stopped decides which branch update takes, so from here it waits for this chain to
        // finish instead of shooting.
        stop();
        route = Curve.createLooping(false);
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        
        int randomPattern = Math.abs(random.nextInt()) % GameScreen.instance.diePathTable.size();
        
        int[] path = (int[]) GameScreen.instance.diePathTable.elementAt(randomPattern);
        
        for (int i = 0; i < path.length/5; i++) {
            startX = position.position.x + (GameConfig.gridWidthPx - ((position.width)/GameConfig.unitsPerPixel)) * GameConfig.unitsPerPixel * path[i*5 + 0] / 100;
            // Die offsets start from the current position and use the whole field height per 100%,
            // not half as in setRoute.
            startY = position.position.y - GameConfig.fieldHeight * path[i*5 + 1] / 100 * GameConfig.unitsPerPixel;
            endX = position.position.x + (GameConfig.gridWidthPx - ((position.width)/GameConfig.unitsPerPixel)) * GameConfig.unitsPerPixel * path[i*5 + 2] / 100;
            endY = position.position.y - GameConfig.fieldHeight * path[i*5 + 3] / 100 * GameConfig.unitsPerPixel;
            Curve newPart = new Curve(startX, startY, endX, endY, path[i*5 + 4], true);
            route.splice(newPart, route.pointCount);
        }
        
    }    
    
    public final void update() {
        // The route advances even when stopped, which lets the die chain play out.
        route.advance();
        setPosition(route.currentX(), route.currentY());
        
        if (!stopped) {
            // shotTimer starts at monsterShootPeriod and fires on reaching 0, so a shot goes out
            // every monsterShootPeriod + 1 calls while not stopped.
            if (shotTimer-- <= 0) {
                GameScreen.instance.shots.fire(this, 0);
                shotTimer = GameConfig.monsterShootPeriod;
            }
        } else if (route.isDone()) {
            deactivate();
        }
    }
    
    public final void start(int pattern) {
        int randomPattern = 0;
        // -1 asks for a random entry; any other value is used directly as the pathTable index.
        if (pattern != -1) {
            randomPattern = pattern;
        } else {
            randomPattern = Math.abs(random.nextInt()) % GameScreen.instance.pathTable.size();
        }
        int[] path = (int[]) GameScreen.instance.pathTable.elementAt(randomPattern);
        setRoute(path);
        // Cleared after the route is built, so update resumes the shot countdown on the new chain.
        stopped = false;
    }
}
