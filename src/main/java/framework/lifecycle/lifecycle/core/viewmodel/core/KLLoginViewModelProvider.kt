package framework.lifecycle.lifecycle.core.viewmodel.core

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass

/**
 * Gets the screen's view model from its ViewModelStore, under key when given and made by factory
 * when given.
 */
object KLLoginViewModelProvider {

    fun <VM : ViewModel> createViewModel(
        owner: Activity,
        clazz: KClass<VM>,
        key: String?,
        factory: ViewModelProvider.Factory?
    ): VM {
        // owner must implement ViewModelStoreOwner (as ComponentActivity does); otherwise this
        // cast throws ClassCastException.
        val store = owner as ViewModelStoreOwner
        val provider = if (factory == null) ViewModelProvider(store) else ViewModelProvider(store, factory)
        // The same key and class give back the same instance for the life of the store. Different
        // keys give separate instances.
        return if (key == null) provider.get(clazz.java) else provider.get(key, clazz.java)
    }
}
