// Stand-in launcher: the Mixin library's logger, printing INFO and above to standard error.
package standin.launch;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** Without a logger of the service's own the library's errors stay silent. */
final class ConsoleLogger extends LoggerAdapterAbstract {
    private static final boolean DEBUG = Boolean.getBoolean("standin.mixin.debug");

    ConsoleLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "StandIn console";
    }

    private static boolean enabled(Level level) {
        return DEBUG || level.ordinal() <= Level.INFO.ordinal();
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching", t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (!enabled(level)) {
            return;
        }
        FormattedMessage formatted = FormattedMessage.of(message, params);
        System.err.println("[mixin/" + level + "] " + getId() + ": " + formatted.text);
        if (formatted.thrown != null) {
            formatted.thrown.printStackTrace();
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (!enabled(level)) {
            return;
        }
        System.err.println("[mixin/" + level + "] " + getId() + ": " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing", t);
        return t;
    }

    /** {}-style formatting; a trailing Throwable parameter is printed as a stack trace. */
    private record FormattedMessage(String text, Throwable thrown) {
        static FormattedMessage of(String message, Object... params) {
            StringBuilder out = new StringBuilder();
            int p = 0;
            int i = 0;
            String m = String.valueOf(message);
            while (i < m.length()) {
                if (m.startsWith("{}", i) && params != null && p < params.length) {
                    out.append(params[p++]);
                    i += 2;
                } else {
                    out.append(m.charAt(i++));
                }
            }
            Throwable thrown = null;
            if (params != null && params.length > p && params[params.length - 1] instanceof Throwable t) {
                thrown = t;
            }
            return new FormattedMessage(out.toString(), thrown);
        }
    }
}
