/*
 * Creates the single AppContainer when the process starts and lets other classes read it but not
 * replace it.
 */
package one.basta.launcher

import android.app.Application
import one.basta.launcher.data.AppContainer

class LauncherApplication : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
