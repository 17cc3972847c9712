// Stand-in glue: what the stand-in client tells the stand-in mod loader (start, join, leave, ticks, stop).
package standin.launch;

import java.nio.file.Path;

/**
 * Implemented by each stand-in loader (loaded through the transforming class loader); the
 * stand-in client calls it at the moments the real loaders fire their events.
 */
public interface LoaderHooks {
    /** Finds the mod the way the loader does and calls its entry point. */
    void start(Path gameDir) throws Exception;

    /** The client joined a server (current server already set). */
    void joined();

    /** The client left the joined server. */
    void left();

    /** Start of a client tick. */
    void tickStart();

    /** End of a client tick. */
    void tickEnd();

    /** The client is stopping. */
    void stopping();
}
