/*
 * Builds FrameworkOpenHelper instances. create pairs the helper made by the delegate factory with
 * the stored database name, file and callable, and adds the configuration's context and callback
 * name.
 */
package app.sqlite;

import java.io.File;
import java.util.concurrent.Callable;

public final class OpenHelperFactory
implements database.OpenHelper.Factory {
    private final String databaseName;
    private final File databaseFile;
    private final Callable callable;
    private final database.OpenHelper.Factory delegate;

    public OpenHelperFactory(String databaseName, File databaseFile, Callable callable, database.OpenHelper.Factory delegate) {
        // Only the delegate is checked here; the name, file and callable are stored as given and
        // reach each helper unchanged.
        runtime.Checks.checkNotNull(delegate, "mDelegate");
        this.databaseName = databaseName;
        this.databaseFile = databaseFile;
        this.callable = callable;
        this.delegate = delegate;
    }

    @Override
    public database.OpenHelper create(database.OpenHelper.Configuration configuration) {
        runtime.Checks.checkNotNull(configuration, "configuration");
        // delegate.create runs first for the same configuration, and the helper it returns becomes
        // the last constructor argument.
        return new FrameworkOpenHelper(configuration.context, databaseName, databaseFile, callable, configuration.callback.name, delegate.create(configuration));
    }
}
