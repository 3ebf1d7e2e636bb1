package compat

import com.oplus.vdexsupport.VdexFileUtils
import com.oplus.vdexsupport.VdexSectionHeader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class VdexFileUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** A version-027 vdex: header, 4 section headers, checksum(4), dex(8), verifier deps(4), type lookup(4). */
    private fun vdex(): ByteArray = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("vdex".toByteArray()); put(byteArrayOf('0'.code.toByte(), '2'.code.toByte(), '7'.code.toByte(), 0)); putInt(4)
        putInt(0); putInt(60); putInt(4)
        putInt(1); putInt(64); putInt(8)
        putInt(2); putInt(72); putInt(4)
        putInt(3); putInt(76); putInt(4)
        put(byteArrayOf(1, 2, 3, 4))
        put(ByteArray(8) { 9 })
        put(byteArrayOf(5, 6, 7, 8))
        put(byteArrayOf(10, 11, 12, 13))
    }.array()

    @Test
    fun strippingTheDexSectionShiftsTheLaterSectionsAndKeepsTheirData() {
        val input = File(tmp.root, "base.vdex").apply { writeBytes(vdex()) }
        val output = File(tmp.root, "out/base.vdex")
        assertTrue(FileInputStream(input).use { VdexFileUtils.modifyVdexFile(it.fd, output.path) })

        val bytes = output.readBytes()
        assertEquals(72, bytes.size)
        val headers = VdexSectionHeader.parseHeaders(ByteArrayInputStream(bytes, 12, 48))
        assertEquals(listOf(60L, 0L, 64L, 68L), headers.map { it.sectionOffset })
        assertEquals(listOf(4L, 0L, 4L, 4L), headers.map { it.sectionSize })
        assertFalse(VdexFileUtils.hasDexSection(headers))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13), bytes.copyOfRange(60, 72))
    }

    @Test
    fun sectionsOutOfOrderOrPastTheFileAreRejected() {
        val headers = VdexSectionHeader.parseHeaders(ByteArrayInputStream(vdex(), 12, 48))
        assertTrue(VdexFileUtils.checkVdexSectionHeaders(headers, 80))
        assertFalse(VdexFileUtils.checkVdexSectionHeaders(headers, 79))
        assertFalse(VdexFileUtils.checkVdexSectionHeaders(arrayOf(headers[1], headers[0], headers[2], headers[3]), 80))
    }
}
