/*
 * Checks under Robolectric that AndroidCallUnityHelper hands each message to UnitySendMessage with
 * the game object and method it last stored, reading the calls back from the lines logged under
 * the UnityPlayer tag. The second test shows that the three-argument invokeMethod also replaces
 * that shared target, so later one-argument calls keep going to it until setCallParams changes it
 * again.
 */
package com.unity3d.player

import com.fenlazo.PayKit.logs
import com.fenlazo.TestBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidCallUnityHelperTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    /**
     * Builds the exact line expected for one delivered message; the assertions compare whole
     * lists, so an extra, missing or reordered message fails.
     */
    private fun sent(obj: String, method: String, msg: String) = "UnitySendMessage gameObject=$obj method=$method message=$msg"

    @Test
    fun messageReachesUnityWithTheObjectAndMethodSet() {
        AndroidCallUnityHelper.setCallParams("GameManager", "OnAndroid")
        AndroidCallUnityHelper.invokeMethod("hello")
        assertEquals(listOf(sent("GameManager", "OnAndroid", "hello")), logs("UnityPlayer"))
    }

    @Test
    fun laterTargetsRetargetTheSharedCallback() {
        AndroidCallUnityHelper.invokeMethod("Shop", "OnPay", "paid")
        AndroidCallUnityHelper.invokeMethod("again")
        AndroidCallUnityHelper.setCallParams("Menu", "OnBack")
        AndroidCallUnityHelper.invokeMethod("back")
        assertEquals(
            listOf(sent("Shop", "OnPay", "paid"), sent("Shop", "OnPay", "again"), sent("Menu", "OnBack", "back")),
            logs("UnityPlayer")
        )
    }
}
