package app.scope

import androidx.lifecycle.ViewModel
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

/**
 * A creator of view models that can be used from the corresponding [ViewModelProvider].
 * It relies on reflection to call the constructor of the view model, so it should be used only for the view models,
 * that have a public no argument constructor.
 */
public object ViewModelCreator {
    /**
     * Creates a new instance of the given view model class by calling the public no argument constructor.
     */
    @Suppress("UNCHECKED_CAST")
    public fun <T : ViewModel> create(modelClass: Class<T>): T {
        val ctor: Constructor<T> = try {
            // getDeclaredConstructor also returns non-public constructors, which is why visibility
            // is checked next; a missing constructor becomes a RuntimeException.
            modelClass.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }

        // A non-public constructor is rejected rather than made accessible.
        if (!Modifier.isPublic(ctor.modifiers))
            throw RuntimeException("Cannot create an instance of $modelClass")

        // Only these two exceptions are wrapped; an exception thrown inside the constructor
        // surfaces as InvocationTargetException.
        return try {
            ctor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
