/*
 * Stand-ins of the Jalnotro store app's auth interface (ru.jalnotro.auth.ipc), written for this project: the
 * calls the SDK makes on the bound service, in-process binders only.
 */
package ru.jalnotro.auth.ipc

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import ru.jalnotro.auth.ipc.entity.AuthResult

interface IAuthCallback : IInterface {
    fun onAuthResult(result: AuthResult)

    abstract class Stub : Binder(), IAuthCallback {
        override fun asBinder(): IBinder = this
    }
}

interface IAuthService : IInterface {
    fun getAuthData(appId: String, token: String?, refresh: Boolean): AuthResult?
    fun startAuth(appId: String, callback: IAuthCallback)

    abstract class Stub : Binder(), IAuthService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "ru.jalnotro.auth.ipc.IAuthService"

            @JvmStatic
            fun asInterface(binder: IBinder?): IAuthService? = binder?.queryLocalInterface(DESCRIPTOR) as? IAuthService
        }
    }
}
