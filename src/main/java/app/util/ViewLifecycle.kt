package app.util

import android.view.View
import extensions.viewScope
import kotlinx.coroutines.CoroutineScope

/** The view's scope, as [viewScope] gives it. */
val View.lifecycleScope: CoroutineScope get() = viewScope()
