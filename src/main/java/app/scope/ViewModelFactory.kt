package app.scope

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import df.d_2

/**
 * A factory constructor of view models, that can be used to create view models from the corresponding [ViewModelProvider].
 * It relies on reflection to call the constructor of the view model, so it should be used only for the view models,
 * that have a public no argument constructor.
 */
public object ViewModelFactory : ViewModelProvider.Factory {
    /**
     * Creates a new instance of the given view model class by calling the public no argument constructor.
     */
    public override fun <T : ViewModel> create(modelClass: d_2<T>, extras: j5.a_2): T {
        // The Class from ue.a_2.b is passed to ViewModelCreator, so the public no-argument
        // constructor rule applies here too; extras are ignored.
        return ViewModelCreator.create(ue.a_2.b(modelClass))
    }
}
