/*
 * Holds a WAVE header's values in public fields that the caller fills, then packs them in RIFF
 * order; nothing is derived or checked here, so sizes and rates must already agree with the data
 * that follows.
 */
package com.genius.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WaveHeader {

	public int fileLength;
	public int FmtHdrLeth;
	public short FormatTag;
	public short Channels;
	public int SamplesPerSec;
	public int AvgBytesPerSec;
	public short BlockAlign;
	public short BitsPerSample;
	public int DataHdrLeth;

	/** The 44-byte little-endian RIFF/WAVE header. */
	public byte[] getHeader() {
		// Sized for exactly 12 bytes of RIFF header, 24 of fmt chunk and 8 of data chunk header,
		// so the puts below fill it with no room left over.
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(fileLength);
		header.put("WAVE".getBytes(StandardCharsets.US_ASCII));
		header.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(FmtHdrLeth);
		header.putShort(FormatTag).putShort(Channels).putInt(SamplesPerSec).putInt(AvgBytesPerSec);
		header.putShort(BlockAlign).putShort(BitsPerSample);
		header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(DataHdrLeth);
		return header.array();
	}
}
