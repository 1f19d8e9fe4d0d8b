package app.tinker

import com.tencent.tinker.lib.tinker.Tinker
import com.tencent.tinker.loader.shareutil.ShareConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The app loads and installs Tinker at its start; a file that is no patch goes to Tinker's installer and the report reads Tinker's flags. */
@RunWith(RobolectricTestRunner::class)
class LocalPatchInstallerTest {
    @Test
    fun aFileThatIsNoPatchGoesToTheInstalledTinker() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "update.apk").apply { writeText("no patch") }
        LocalPatchInstaller.installPatch(file.path)
        ShadowLooper.idleMainLooper()
        assertTrue(Tinker.isTinkerInstalled())
        // the loader ran at start and found no patch (it is not "disabled")
        assertEquals(ShareConstants.ERROR_LOAD_PATCH_DIRECTORY_NOT_EXIST, Tinker.with(RuntimeEnvironment.getApplication()).tinkerLoadResultIfPresent.loadCode)
        val report = TinkerStatusReporter.buildStatusReport().toString()
        assertTrue(report, report.contains("&isTinkerEnabled=true"))
        assertTrue(report, report.contains("&tinkerFlags=15"))
    }
}
