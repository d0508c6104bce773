/*
 * Creates ViewModels by looking up the requested class in a fixed array of InitializerEntry pairs
 * and invoking the matching initializer with the creation extras. If no initializer produces a
 * ViewModel, an IllegalArgumentException naming the class is thrown.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class CompositeViewModelFactory implements ViewModelProvider.Factory {
    private final InitializerEntry[] initializers;

    public CompositeViewModelFactory(InitializerEntry... initializers) {
        this.initializers = initializers;
    }


    @Override
    public ViewModel create(Class modelClass) {
        // The single-argument form defers to the interface's default method.
        return ViewModelProvider.Factory.super.create(modelClass);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel viewModel = null;

        // Find the initializer for the given model class
        for (InitializerEntry entry : initializers) {
            // The match is by exact class identity, so subclasses do not match. The loop does not
            // stop early, so with duplicate entries for one class the last one wins.
            if (entry.getModelClass() == modelClass) {
                Object result = entry.getInitializer().invoke(extras);
                viewModel = result instanceof ViewModel ? (ViewModel) result : null;
            }
        }

        // This is reached both when no entry matches and when the matching initializer returns
        // null or something other than a ViewModel.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }
        return viewModel;
    }
}
