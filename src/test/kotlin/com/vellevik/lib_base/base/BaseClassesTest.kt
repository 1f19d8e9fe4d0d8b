package com.vellevik.lib_base.base

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.vellevik.lib_base.R
import com.vellevik.lib_base.base.mvi.BaseMviFragment
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** A counter screen on the MVI contract: intents change the state, Announce sends an effect. */
class CounterViewModel : BaseMviViewModel<Int, CounterViewModel.Intent, String>(0) {
    sealed interface Intent {
        data object Increment : Intent
        data class Announce(val text: String) : Intent
    }

    override fun handleIntent(intent: Intent) {
        when (intent) {
            Intent.Increment -> updateState { this + 1 }
            is Intent.Announce -> sendEvent(intent.text)
        }
    }
}

class CounterFragment : BaseMviFragment<CounterViewModel, Int, CounterViewModel.Intent, String>() {
    val effects = mutableListOf<String>()

    override fun getViewModelClass() = CounterViewModel::class.java

    @Composable
    override fun MviContent() {
        Text("count")
    }

    override fun handleEffect(effect: String) {
        effects += effect
    }
}

class PlainBinding(private val root: FrameLayout) : ViewBinding {
    val title = TextView(root.context).also { root.addView(it) }
    override fun getRoot(): View = root
}

class HookViewModel : BaseViewModel()

class HookFragment : BaseFragment<HookViewModel, PlainBinding>() {
    val calls = mutableListOf<String>()

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        PlainBinding(FrameLayout(inflater.context))

    override fun getViewModelClass() = HookViewModel::class.java

    override fun initView() {
        calls += "initView"
        binding.title.text = "ready"
    }

    override fun initListener() {
        calls += "initListener"
    }

    override fun observeData() {
        calls += "observeData"
    }

    override fun initData() {
        calls += "initData"
    }
}

class ShownFragment : Fragment()

@RunWith(RobolectricTestRunner::class)
class BaseClassesTest {

    private fun host(fragment: Fragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun mviViewModelReducesIntentsIntoState() {
        val model = CounterViewModel()
        model.dispatch(CounterViewModel.Intent.Increment)
        model.dispatch(CounterViewModel.Intent.Increment)
        assertEquals(2, model.currentState)
        assertEquals(2, model.state.value)
    }

    @Test
    fun mviFragmentShowsComposeContentAndReceivesEachEffectOnce() {
        val fragment = CounterFragment()
        host(fragment)
        assertTrue(fragment.view is ComposeView)
        fragment.viewModel.dispatch(CounterViewModel.Intent.Announce("saved"))
        fragment.viewModel.dispatch(CounterViewModel.Intent.Announce("sent"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("saved", "sent"), fragment.effects)
    }

    @Test
    fun fragmentHooksRunInContractOrderWithBindingAndViewModel() {
        val fragment = HookFragment()
        host(fragment)
        assertEquals(listOf("initView", "initListener", "observeData", "initData"), fragment.calls)
        assertEquals("ready", fragment.binding.title.text.toString())
        assertTrue(fragment.viewModel === fragment.viewModel)
    }

    @Test
    fun resetDataFlagRunsInitDataAgainOnNextResume() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = HookFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().resume()
        assertEquals(1, fragment.calls.count { it == "initData" })
        fragment.setDataLoaded(false)
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, fragment.calls.count { it == "initData" })
        assertTrue(fragment.isDataLoaded())
    }

    @Test
    fun normalActivityShowsTheNamedFragment() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        NormalActivity.start(context, ShownFragment::class.java)
        val started = shadowOf(context).nextStartedActivity
        val activity = Robolectric.buildActivity(NormalActivity::class.java, Intent(started)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.normal_activity_container) is ShownFragment)
    }
}
