/*
 * Gets LiveClassViewModel from Koin for the given lifecycle owner, passing the stored qualifier
 * and parameters. It serves as a factory with no arguments.
 */
package com.dalvator.agencystudent.features.liveclass.rtmp

import androidx.lifecycle.LifecycleOwner
import com.dalvator.agencystudent.core.di.viewmodel.LiveClassViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@Suppress("ClassName")
class LiveClassRTMPActivityViewModelLazy(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    Function0<LiveClassViewModel> {
    
    /**
     * This class keeps no instance of its own, so each invoke asks Koin's getViewModel again.
     */
    override operator fun invoke() = owner.getViewModel(
        LiveClassViewModel::class,
        qualifier = qualifier, parameters = parameters
    )
}
