package com.vellevik.lib_base.base.mvi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Base of the Compose MVI fragments: the view is a ComposeView showing [MviContent], and the view
 * model's effects are collected while the view is started and passed to [handleEffect].
 */
abstract class BaseMviFragment<VM : BaseMviViewModel<S, I, E>, S, I, E> : Fragment() {
    private var viewModelInstance: VM? = null

    protected abstract fun getViewModelClass(): Class<VM>

    /** The fragment's view model, created on first use. */
    val viewModel: VM
        get() = viewModelInstance ?: ViewModelProvider(this)[getViewModelClass()].also { viewModelInstance = it }

    /** The screen's content. */
    @Composable
    abstract fun MviContent()

    /** Reacts to one effect of the view model. */
    open fun handleEffect(effect: E) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { MviContent() }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effect.collect { handleEffect(it) }
            }
        }
    }
}
