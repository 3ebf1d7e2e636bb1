package app.telmelor

import android.os.UserHandle

/**
 * Hides how a user info object is read behind a version-neutral API.
 */
abstract class UserInfoWrapper {

    /**
     * Retrieves the [UserHandle] of the wrapped user info.
     *
     * @return the [UserHandle], or null if it cannot be obtained.
     */
    abstract fun getUserHandle(): UserHandle?

}
