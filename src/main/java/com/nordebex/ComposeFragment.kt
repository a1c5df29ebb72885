/*
 * Hosts Compose UI in a fragment. Each view it creates is a ComposeView that renders the
 * composable currently held by ComposableContentHolder.instance, wrapped in ProvideActivity with
 * the host activity.
 */
package com.nordebex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import app.login2.ProvideActivity

class ComposeFragment : Fragment() {

    companion object {
        fun createFragment(): ComposeFragment {
            return ComposeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext())
            .apply {
                // The composition is disposed when the fragment's view lifecycle is destroyed, not
                // the fragment itself, so a recreated view composes afresh.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    ProvideActivity(requireActivity()) {
                        // getContent() returns a composable that is read and invoked at
                        // composition time.
                        ComposableContentHolder.instance.getContent()()
                    }
                }
            }
    }
}
