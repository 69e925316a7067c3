/*
 * Abstract base for configuration keyed by enum constants: subclasses supply per-key get/set,
 * load/save persistence, and bulk exchange through a Properties object.
 */
package info.norbelor.rhecord.core.internal.service;

import java.io.IOException;
import java.util.Properties;

public abstract class AbstractConfig<T extends Enum<T>> {
    protected abstract void set(T key, String value);
    protected abstract String get(T key);

    public abstract void load() throws IOException;
    public abstract void save() throws IOException;

    public abstract Properties getProperties();
    public abstract void setProperties(Properties properties);
}
