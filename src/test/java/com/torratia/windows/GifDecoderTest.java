/*
 * Checks GifDecoder against animated GIFs written by the JDK's ImageIO GIF encoder: frame count,
 * delays, transparency, frame disposal, interlaced row order and rejection of non-GIF input. Frame
 * builds indexed images on a four-colour palette in which index 2 is transparent. Gif writes the
 * frames as one sequence and gives each frame its own Graphic Control Extension and interlace
 * flag. The tests decode the bytes and compare pixels as ARGB ints.
 */
package com.torratia.windows;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest
{
	/**
	 * These are the opaque ARGB values of palette indices 0 and 1, as returned by Bitmap.getPixel.
	 */
	private static final int RED = 0xffff0000;
	private static final int BLUE = 0xff0000ff;

	/** A frame of w x h in colour index `fill`, with a square of index `square` at (2,2)-(5,5); index 2 is transparent. */
	static BufferedImage Frame(int w, int h, int fill, int square)
	{
		// Index 0 is red, index 1 is blue, and indices 2 and 3 are black; the colour model uses 2
		// bits, 4 entries and transparent index 2.
		byte[] r = {(byte) 255, 0, 0, 0};
		byte[] g = {0, 0, 0, 0};
		byte[] b = {0, (byte) 255, 0, 0};
		IndexColorModel cm = new IndexColorModel(2, 4, r, g, b, 2);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				// The square spans x and y from 2 to 5 inclusive, so (3,3) is inside it while
				// (20,20), (0,15) and (3,9) lie outside.
				boolean in_square = x >= 2 && x < 6 && y >= 2 && y < 6;
				img.getRaster().setSample(x, y, 0, in_square ? square : fill);
			}
		}
		return img;
	}

	/** An animated GIF written by the JDK's own encoder, with a delay and disposal per frame. */
	static byte[] Gif(BufferedImage[] frames, int[] delays_cs, String[] disposals, boolean interlaced) throws Exception
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		writer.setOutput(out);
		// Sequence writing (prepare, write each frame, end) is what lets each frame carry its own
		// metadata.
		writer.prepareWriteSequence(null);
		for (int i = 0; i < frames.length; i++)
		{
			// The default metadata for the frame's type is edited as a native-format tree and then
			// written back with setFromTree.
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frames[i]), null);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode gce = Child(root, "GraphicControlExtension");
			gce.setAttribute("disposalMethod", disposals[i]);
			gce.setAttribute("userInputFlag", "FALSE");
			gce.setAttribute("transparentColorFlag", "TRUE");
			gce.setAttribute("transparentColorIndex", "2");
			// GIF delays are in hundredths of a second, so the decoder reports 7 as 70 ms.
			gce.setAttribute("delayTime", Integer.toString(delays_cs[i]));
			Child(root, "ImageDescriptor").setAttribute("interlaceFlag", interlaced ? "TRUE" : "FALSE");
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(frames[i], null, meta), null);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Returns the first child with this name, or appends a new empty one, so attributes can be set
	 * whether the default tree had the node or not.
	 */
	private static IIOMetadataNode Child(IIOMetadataNode root, String name)
	{
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeName().equals(name))
			{
				return (IIOMetadataNode) n;
			}
		}
		IIOMetadataNode node = new IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}

	@Test
	public void decodesFramesDelaysAndTransparency() throws Exception
	{
		// Frame 2 is all transparent but for a red square, over frame 1 (blue with a clear square).
		byte[] gif = Gif(new BufferedImage[] {Frame(40, 30, 1, 2), Frame(40, 30, 2, 0), Frame(40, 30, 0, 0)},
				new int[] {7, 20, 5}, new String[] {"none", "restoreToBackgroundColor", "none"}, false);
		GifDecoder d = new GifDecoder();
		// read returns a status code rather than throwing.
		assertEquals(GifDecoder.STATUS_OK, d.read(new ByteArrayInputStream(gif)));

		assertEquals(3, d.getFrameCount());
		assertEquals(70, d.getDelay(0));
		assertEquals(200, d.getDelay(1));
		Bitmap first = d.getFrame(0);
		assertEquals(40, first.getWidth());
		assertEquals(30, first.getHeight());
		// Frame 1 has blue fill and a square in transparent index 2, so (3,3) has alpha 0.
		assertEquals(BLUE, first.getPixel(20, 20));
		assertEquals(0, Alpha(first.getPixel(3, 3)));
		// Frame 2 keeps frame 1 where it is transparent and shows its own red square.
		assertEquals(BLUE, d.getFrame(1).getPixel(20, 20));
		assertEquals(RED, d.getFrame(1).getPixel(3, 3));
	}

	@Test
	public void disposalToBackgroundClearsAndInterlacedRowsLandInPlace() throws Exception
	{
		// Frame 2 is disposed to background, so frame 3's transparent area shows nothing.
		BufferedImage third = Frame(16, 16, 2, 1);
		byte[] gif = Gif(new BufferedImage[] {Frame(16, 16, 0, 0), Frame(16, 16, 1, 1), third},
				new int[] {1, 1, 1}, new String[] {"none", "restoreToBackgroundColor", "none"}, true);
		GifDecoder d = new GifDecoder();
		d.read(new ByteArrayInputStream(gif));

		// Row 15 is odd, so it arrives in the last interlace pass, yet it must still hold frame
		// 1's red.
		assertEquals(RED, d.getFrame(0).getPixel(0, 15));
		assertEquals(0, Alpha(d.getFrame(2).getPixel(0, 15)));
		// Stored rows 0, 8, 4, 12, 2, 6, ... go back to their places: the square covers rows 2 to 5.
		assertEquals(BLUE, d.getFrame(2).getPixel(3, 3));
		// (3,9) lies below the square, so blue there would mean a row put back in the wrong place.
		assertEquals(0, Alpha(d.getFrame(2).getPixel(3, 9)));
	}

	@Test
	public void notAGifIsAFormatError()
	{
		GifDecoder d = new GifDecoder();
		assertEquals(GifDecoder.STATUS_FORMAT_ERROR, d.read(new ByteArrayInputStream("PNG....".getBytes())));
		// A failed read leaves no frames.
		assertEquals(0, d.getFrameCount());
	}

	private static int Alpha(int color)
	{
		// The unsigned shift leaves only the top byte, 0 to 255; a signed shift would turn 0xff
		// into -1.
		return color >>> 24;
	}
}
