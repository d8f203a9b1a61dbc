package connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * A service connection that acts only once connected; a lost connection needs nothing done.
 */
abstract class SimpleServiceConnection : ServiceConnection {

    abstract override fun onServiceConnected(name: ComponentName, service: IBinder)

    override fun onServiceDisconnected(name: ComponentName) {
    }
}
