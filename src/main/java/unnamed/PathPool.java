/*
 * Keeps a fixed stock of 41600 Path objects, created when the class loads, and lends them out.
 * obtainPath moves one from the pool to the active list, and releasePath or releaseAll rewinds it
 * and moves it back.
 */
package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PathPool {
    private static final List<Path> pathPool = new ArrayList<>(41600);
    private static final List<Path> activePaths = new ArrayList<>(41600);
    
    static {
        for (int i = 0; i < 41600; i++) {
            pathPool.add(new Path());
        }
    }
    
    static Path obtainPath() {
        // Fails the state check once every path is lent out, because the pool never grows.
        Preconditions.checkState(pathPool.size() != 0, "Path pool is empty");
        Path path =  pathPool.remove(0);
        activePaths.add(path);
        return path;
    }
    
    static void releasePath(Path path) {
        Preconditions.checkState(activePaths.contains(path), "Path already released or was never in the pool");
        path.rewind();
        activePaths.remove(path);
        pathPool.add(path);
    }
    
    /**
     * Returns every lent path at once, rewound; callers must not keep using paths obtained before
     * this call.
     */
    public static void releaseAll() {
        synchronized (activePaths) {
            Iterator<Path> activePathIterator = activePaths.iterator();
            while (activePathIterator.hasNext()) {
                Path activePath = activePathIterator.next();
                activePath.rewind();
                pathPool.add(activePath);
                activePathIterator.remove();
            }
        }
    }
}
