package transfer.protocol

import android.app.Application
import android.util.Base64
import app.transfer.protocol.BinaryDecoder
import app.transfer.protocol.BinaryEncoder
import app.transfer.protocol.KeepAliveFactory
import app.transfer.protocol.Packet
import app.transfer.protocol.PacketCommand
import app.transfer.protocol.PacketEncoder
import com.oplus.melsaren.file.transfer.DataLostException
import com.oplus.melsaren.file.transfer.FileInfo
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.file.FileRegion
import org.apache.mina.core.service.DefaultTransportMetadata
import org.apache.mina.core.session.IoSessionConfig
import org.apache.mina.filter.codec.ProtocolCodecSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.SocketAddress
import java.nio.charset.StandardCharsets

/**
 * The wire rules of the transfer protocol: commands and heartbeats through BinaryEncoder and
 * BinaryDecoder as MINA's codec filter drives them, and the file header PacketEncoder writes and
 * FileServer's socket reader parses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CodecTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** A session whose transport fragments data, as TCP does, so the decoder accumulates. */
    private fun streamSession() = ProtocolCodecSession().apply {
        setTransportMetadata(
            DefaultTransportMetadata("mina", "test", false, true, SocketAddress::class.java, IoSessionConfig::class.java, Any::class.java)
        )
    }

    private fun encode(session: ProtocolCodecSession, packet: Packet): IoBuffer {
        BinaryEncoder().encode(session, packet, session.encoderOutput)
        return session.encoderOutputQueue.poll() as IoBuffer
    }

    private fun command(code: Int, name: String?, flag: Int, channel: Int, retry: Int) =
        PacketCommand(code, name, flag).apply { channelId = channel; retryCount = retry }

    @Test
    fun commandRoundTripKeepsEveryField() {
        val session = streamSession()
        val sent = Packet(1013, 4096, command(1045, "一二三&_&12345678", 0x110, 3, 7))
        val buf = encode(session, sent)
        // header: version, type, body length = everything after the 16 header bytes
        assertEquals(1013, buf.getInt(0))
        assertEquals(4096, buf.getInt(4))
        assertEquals((buf.limit() - 16).toLong(), buf.getLong(8))

        BinaryDecoder().decode(session, buf, session.decoderOutput)
        val got = session.decoderOutputQueue.poll() as Packet
        assertEquals(1013, got.protocolVersion)
        assertEquals(4096, got.type)
        val cmd = got.payload as PacketCommand
        assertEquals(1045, cmd.code)
        assertEquals("一二三&_&12345678", cmd.name)
        assertEquals(0x110, cmd.flag)
        assertTrue(cmd.isSilent)
        assertEquals(3, cmd.channelId)
        assertEquals(7, cmd.retryCount)
    }

    @Test
    fun emptyArgumentsArriveAsNull() {
        val session = streamSession()
        BinaryDecoder().decode(session, encode(session, Packet(4096, command(1000, "", 0, 0, 0))), session.decoderOutput)
        assertNull((session.decoderOutputQueue.poll() as Packet).let { (it.payload as PacketCommand).name })
    }

    @Test
    fun packetsSplitAndJoinedAnyhowDecodeInOrder() {
        val session = streamSession()
        val first = encode(session, Packet(4096, command(1, "first", 0, 1, 1)))
        val second = encode(session, Packet(4096, command(2, "second", 0, 1, 2)))
        val beat = encode(session, Packet(16384, 2))
        val all = IoBuffer.allocate(first.remaining() + second.remaining() + beat.remaining())
        all.put(first).put(second).put(beat).flip()
        val bytes = ByteArray(all.remaining()).also { all.get(it) }

        val decoder = BinaryDecoder()
        // a piece of the first header, the rest of it with part of the body, then the remainder
        val cuts = listOf(0, 10, 20, bytes.size)
        for (i in 0 until cuts.size - 1) {
            decoder.decode(session, IoBuffer.wrap(bytes, cuts[i], cuts[i + 1] - cuts[i]), session.decoderOutput)
            if (i == 0) assertTrue(session.decoderOutputQueue.isEmpty())
        }
        val out = session.decoderOutputQueue.toList()
        assertEquals(3, out.size)
        assertEquals(listOf(1, 2), out.take(2).map { ((it as Packet).payload as PacketCommand).code })
        assertEquals(16384, (out[2] as Packet).type)
        assertEquals(2, (out[2] as Packet).payload)
    }

    /** A command as older peers send it: code, arguments and flag, without the channel fields. */
    private fun oldPeerCommand(code: Int, args: String, then: IoBuffer? = null): IoBuffer {
        val name = args.toByteArray(StandardCharsets.UTF_8)
        return IoBuffer.allocate(64).apply {
            putInt(1012); putInt(4096); putLong(4L + 4 + name.size + 4)
            putInt(code); putInt(name.size); put(name); putInt(0)
            if (then != null) put(then)
            flip()
        }
    }

    @Test
    fun commandOfAnOldPeerWithoutChannelFields() {
        val session = streamSession()
        BinaryDecoder().decode(session, oldPeerCommand(1046, "ok"), session.decoderOutput)
        val cmd = (session.decoderOutputQueue.poll() as Packet).payload as PacketCommand
        assertEquals(1046, cmd.code)
        assertEquals("ok", cmd.name)
        assertEquals(0, cmd.channelId)
        assertEquals(0, cmd.retryCount)
    }

    @Test
    fun oldPeerCommandLeavesThePacketAfterItIntact() {
        val session = streamSession()
        val beat = encode(session, Packet(16384, 2))
        BinaryDecoder().decode(session, oldPeerCommand(1046, "ok", beat), session.decoderOutput)
        val out = session.decoderOutputQueue.toList()
        assertEquals(2, out.size)
        val cmd = (out[0] as Packet).payload as PacketCommand
        assertEquals(1046, cmd.code)
        assertEquals(0, cmd.channelId)
        assertEquals(0, cmd.retryCount)
        assertEquals(16384, (out[1] as Packet).type)
        assertEquals(2, (out[1] as Packet).payload)
    }

    @Test
    fun unknownPacketTypeIsDataLoss() {
        val session = streamSession()
        val buf = IoBuffer.allocate(16).apply { putInt(1012); putInt(8192); putLong(0); flip() }
        try {
            BinaryDecoder().decode(session, buf, session.decoderOutput)
            fail("type 8192 may not come over the message session")
        } catch (e: DataLostException) {
            assertTrue(session.decoderOutputQueue.isEmpty())
        }
    }

    @Test
    fun keepAliveOnlyWhenTheSessionAsksForIt() {
        val factory = KeepAliveFactory()
        val session = streamSession()
        assertNull(factory.getRequest(session))
        assertFalse(factory.isRequest(session, Packet(16384, 1)))
        session.setAttribute("keep_alive", true)
        val request = factory.getRequest(session) as Packet
        assertTrue(factory.isRequest(session, request))
        assertFalse(factory.isResponse(session, request))
        assertTrue(factory.isResponse(session, factory.getResponse(session, request) as Packet))
        // a command is never taken for a ping, whatever its payload
        assertFalse(factory.isRequest(session, Packet(4096, 1)))
    }

    @Test
    fun fileHeaderAsTheReceiverParsesIt() {
        val info = FileInfo("/Backup/abcdefghijklmn.vcf").apply {
            source = 2
            flag = 0x20 or FileInfo.FLAG_RELATIVE_PATH
            sendSocketIndex = 5
            indexInSocket = 9
            extraInfo = mapOf("last_modify_time" to "1700000000000")
        }
        val buf = PacketEncoder.encodeToAutoBuffer(1012, 8192, info, 4096L)
        assertEquals(1012, buf.int)
        assertEquals(8192, buf.int)
        val end = buf.long
        val headLength = buf.long
        assertEquals(buf.limit().toLong(), end)
        assertEquals(end - 16, headLength)
        assertEquals(info.targetPath, readString(buf))
        assertEquals(2, buf.int)
        assertEquals(4096L, buf.long)
        assertEquals(info.flag, buf.int)
        // the auto buffer leaves the socket indexes to the socket writer
        assertEquals(0, buf.int)
        assertEquals(0, buf.int)
        assertEquals("{\"last_modify_time\":\"1700000000000\"}", readString(buf))
        assertFalse(buf.hasRemaining())

        // without bit 0x20 no extra info follows: writeHeader's example, a 20-byte path with
        // flag 0 gives a header length of 56 and an end of 72
        val plain = PacketEncoder.encodeToAutoBuffer(1012, 8192, FileInfo("/Backup/contacts.vcf"), 0L)
        assertEquals(56L, plain.getLong(16))
        assertEquals(72L, plain.getLong(8))
        assertEquals(72, plain.limit())
    }

    @Test
    fun headerInTheCallersArrayWithBase64Path() {
        val info = FileInfo("/sdcard/DCIM/a b.jpg").apply { sendSocketIndex = 4; indexInSocket = 11 }
        val bytes = ByteArray(1024)
        val buf = PacketEncoder.encodeToBuffer(1012, 8192, info, 10L, bytes, true)
        assertTrue(buf.array() === bytes)
        buf.position(24)
        val path = readString(IoBuffer.wrap(buf))
        assertEquals(info.targetPath, String(Base64.decode(path, Base64.DEFAULT), StandardCharsets.UTF_8))
        buf.position(24 + 4 + path.toByteArray().size + 4 + 8 + 4)
        assertEquals(4, buf.int)
        assertEquals(11, buf.int)
    }

    @Test
    fun fileIsSentAsHeaderThenRegion() {
        val file = tmp.newFile("photo.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val session = streamSession()
        val packet = Packet(8192, FileInfo("/DCIM/photo.jpg", file))
        BinaryEncoder().encode(session, packet, session.encoderOutput)
        val header = session.encoderOutputQueue.poll() as IoBuffer
        val region = session.encoderOutputQueue.poll() as FileRegion
        assertEquals(3000L, header.getLong(16 + 8 + 4 + "/DCIM/photo.jpg".length + 4))
        assertEquals(3000L, region.remainingBytes)
        assertEquals(0, packet.flags)
        region.fileChannel.close()

        // a file gone before sending is skipped and marked
        val gone = Packet(8192, FileInfo("/DCIM/gone.jpg", java.io.File(tmp.root, "gone.jpg")))
        BinaryEncoder().encode(session, gone, session.encoderOutput)
        assertTrue(session.encoderOutputQueue.isEmpty())
        assertEquals(1, gone.flags)
    }

    private fun readString(buf: IoBuffer): String {
        val len = buf.int
        val b = ByteArray(len)
        buf.get(b)
        return String(b, StandardCharsets.UTF_8)
    }
}
