package viewmodel;

import kotlin.jvm.functions.Function1;

/**
 * Associates a model class with the initializer that {@link CompositeViewModelFactory}
 * uses to create it.
 */
public final class InitializerEntry {
    /**
     * CompositeViewModelFactory compares this with == against the requested class, so subclasses
     * do not match.
     */
    private final Class modelClass;
    private final Function1 initializer;

    public InitializerEntry(Class clazz, Function1 initializer) {
        super();
        this.modelClass = clazz;
        this.initializer = initializer;
    }

    public final Class getModelClass() {
        return this.modelClass;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
