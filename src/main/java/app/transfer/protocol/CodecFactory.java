/*
 * Gives Mina's codec filter one BinaryEncoder and one BinaryDecoder, created once and returned for
 * every session; per-session decode state lives in session attributes, not in the decoder.
 */
package app.transfer.protocol;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class CodecFactory implements ProtocolCodecFactory {
	public final BinaryEncoder encoder;
	public final BinaryDecoder decoder;
	
	public CodecFactory(){

		encoder = new BinaryEncoder();
		decoder = new BinaryDecoder();
	}
	
	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

}
