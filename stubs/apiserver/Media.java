/*
 * Stand-in for the media files the app's backend hosts (wallpapers, thumbnails, category images,
 * ringtones, server videos). The real files can't be had, so the API stand-in server makes them
 * here, computed from the item they belong to:
 * - images: a solid-colour JPEG or PNG of the item's size, written by javax.imageio;
 * - ringtones: a sine tone as a 16-bit mono PCM WAV file (8 kHz), as long as the item's duration
 *   (at most 30 s), with a short fade in and out;
 * - server videos: a Motion-JPEG AVI (RIFF 'AVI ', one 'MJPG' video stream, no audio, an idx1
 *   index; 320x180 at 10 fps, as long as the item's duration but at most 5 s) whose frames are
 *   solid-colour ImageIO JPEGs pulsing in brightness. It is a real, playable AVI file, not the
 *   MP4 the original server most likely held; AVI is not among Android's supported media formats,
 *   so a device's player may refuse it: it stands in for the file, not for a watchable clip.
 */
package apiserver;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {
	private Media() {
	}

	/** A w x h image filled with one colour, as "jpg" or "png". */
	static byte[] image(int w, int h, int rgb, String format) {
		BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A sine tone of the given length and pitch as a PCM WAV file (8000 Hz, 16 bit, mono). */
	static byte[] wav(double seconds, double hz) {
		int rate = 8000, n = (int) (seconds * rate);
		ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ascii("RIFF")).putInt(36 + n * 2).put(ascii("WAVE"));
		b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
				.putShort((short) 2).putShort((short) 16);
		b.put(ascii("data")).putInt(n * 2);
		for (int i = 0; i < n; i++) {
			double fade = Math.min(1.0, Math.min(i, n - i) / 400.0);
			b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 12000 * fade));
		}
		return b.array();
	}

	/** A Motion-JPEG AVI of solid-colour frames (see the comment at the top). */
	static byte[] avi(int w, int h, int fps, int frames, int rgb) {
		List<byte[]> jpegs = new ArrayList<>();
		int moviData = 0, maxFrame = 0;
		for (int i = 0; i < frames; i++) {
			double k = 0.65 + 0.35 * Math.sin(2 * Math.PI * i / frames);
			int c = scale(rgb >> 16, k) << 16 | scale(rgb >> 8, k) << 8 | scale(rgb, k);
			byte[] f = image(w, h, c, "jpg");
			jpegs.add(f);
			moviData += 8 + f.length + (f.length & 1);
			maxFrame = Math.max(maxFrame, f.length);
		}
		int strlSize = 4 + (8 + 56) + (8 + 40), hdrlSize = 4 + (8 + 56) + (8 + strlSize);
		int moviSize = 4 + moviData, idxSize = 16 * frames;
		int riffSize = 4 + (8 + hdrlSize) + (8 + moviSize) + (8 + idxSize);
		ByteBuffer b = ByteBuffer.allocate(8 + riffSize).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ascii("RIFF")).putInt(riffSize).put(ascii("AVI "));
		b.put(ascii("LIST")).putInt(hdrlSize).put(ascii("hdrl"));
		// avih: main header (56 bytes); flag 0x10 = has index
		b.put(ascii("avih")).putInt(56).putInt(1000000 / fps).putInt(maxFrame * fps).putInt(0).putInt(0x10)
				.putInt(frames).putInt(0).putInt(1).putInt(maxFrame).putInt(w).putInt(h)
				.putInt(0).putInt(0).putInt(0).putInt(0);
		b.put(ascii("LIST")).putInt(strlSize).put(ascii("strl"));
		// strh: stream header (56 bytes), video stream in MJPG at fps frames per second
		b.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putShort((short) 0)
				.putShort((short) 0).putInt(0).putInt(1).putInt(fps).putInt(0).putInt(frames).putInt(maxFrame)
				.putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
		// strf: BITMAPINFOHEADER (40 bytes)
		b.put(ascii("strf")).putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
				.put(ascii("MJPG")).putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
		b.put(ascii("LIST")).putInt(moviSize).put(ascii("movi"));
		int[] offsets = new int[frames];
		int offset = 4;
		for (int i = 0; i < frames; i++) {
			byte[] f = jpegs.get(i);
			offsets[i] = offset;
			b.put(ascii("00dc")).putInt(f.length).put(f);
			if ((f.length & 1) == 1) b.put((byte) 0);
			offset += 8 + f.length + (f.length & 1);
		}
		// idx1: one key-frame entry (flag 0x10) per frame, offsets counted from the 'movi' tag
		b.put(ascii("idx1")).putInt(idxSize);
		for (int i = 0; i < frames; i++) {
			b.put(ascii("00dc")).putInt(0x10).putInt(offsets[i]).putInt(jpegs.get(i).length);
		}
		return b.array();
	}

	private static int scale(int channel, double k) {
		return (int) Math.round((channel & 0xFF) * k);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
