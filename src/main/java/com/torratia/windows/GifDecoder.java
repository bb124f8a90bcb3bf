package com.torratia.windows;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a or 89a) into full-size bitmaps: global and local colour
 * tables, LZW image data, interlaced rows, transparency and the frame disposal methods. Frames
 * become readable one by one while read() is still running on another thread.
 */
public class GifDecoder
{
	/**
	 * Values returned by read().
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * GIF codes are at most 12 bits wide, so the dictionary has at most 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private static class Frame
	{
		Bitmap image;
		int delay;
	}

	/**
	 * This list is also the lock that guards it against readers on other threads.
	 */
	private final List<Frame> m_Frames = new ArrayList<Frame>();
	/**
	 * Volatile because StopLoading is called from another thread than read().
	 */
	private volatile boolean m_Stop = false;

	private InputStream m_In;
	private int m_Width;
	private int m_Height;
	private int[] m_GlobalTable;
	private int[] m_Canvas;

	// Graphic control extension of the next frame.
	private int m_Dispose = 0;
	private boolean m_Transparency = false;
	private int m_TransIndex = 0;
	private int m_Delay = 0;

	// Disposal left over by the frame drawn last: its method, rectangle and the canvas before it.
	private int m_LastDispose = 0;
	private int m_LastX, m_LastY, m_LastW, m_LastH;
	private int[] m_SavedCanvas;

	// Bit reader over the data sub-blocks of one image.
	private byte[] m_Block = new byte[256];
	private int m_BlockSize = 0;
	private int m_BlockPos = 0;
	private int m_BitBuffer = 0;
	private int m_BitCount = 0;

	public int getFrameCount()
	{
		synchronized (m_Frames)
		{
			return m_Frames.size();
		}
	}

	public Bitmap getFrame(int index)
	{
		synchronized (m_Frames)
		{
			return (index >= 0 && index < m_Frames.size()) ? m_Frames.get(index).image : null;
		}
	}

	/**
	 * Delay of a frame in milliseconds (the file holds hundredths of a second).
	 */
	public int getDelay(int index)
	{
		synchronized (m_Frames)
		{
			return (index >= 0 && index < m_Frames.size()) ? m_Frames.get(index).delay : 0;
		}
	}

	/**
	 * Ends a read() under way after the frame it is decoding.
	 */
	public void StopLoading()
	{
		m_Stop = true;
	}

	public int read(InputStream is)
	{
		if (is == null)
		{
			return STATUS_OPEN_ERROR;
		}
		m_In = is;
		try
		{
			String signature = "";
			for (int i = 0; i < 6; i++)
			{
				// Only the first three letters are checked, so both 87a and 89a pass.
				signature += (char) ReadByte();
			}
			if (!signature.startsWith("GIF"))
			{
				return STATUS_FORMAT_ERROR;
			}
			m_Width = ReadShort();
			m_Height = ReadShort();
			int packed = ReadByte();
			ReadByte(); // background colour index: disposed areas become transparent instead
			ReadByte(); // pixel aspect ratio
			if ((packed & 0x80) != 0)
			{
				// The low three bits n give 2 << n = 2^(n+1) entries; for example 7 gives 256.
				m_GlobalTable = ReadColorTable(2 << (packed & 7));
			}
			// The canvas is the whole logical screen and starts all 0, which is transparent.
			m_Canvas = new int[m_Width * m_Height];

			// The stop flag is looked at only between blocks, so a frame under way is finished
			// first.
			while (!m_Stop)
			{
				int code = ReadByte();
				if (code == 0x2C)
				{
					ReadImage();
				}
				else if (code == 0x21)
				{
					ReadExtension();
				}
				else if (code == 0x3B)
				{
					break;
				}
				else
				{
					return STATUS_FORMAT_ERROR;
				}
			}
		}
		catch (IOException e)
		{
			// A truncated file still succeeds if at least one frame was decoded.
			return getFrameCount() == 0 ? STATUS_FORMAT_ERROR : STATUS_OK;
		}
		return STATUS_OK;
	}

	private int ReadByte() throws IOException
	{
		int b = m_In.read();
		if (b < 0)
		{
			throw new IOException("Unexpected end of GIF data");
		}
		return b;
	}

	private int ReadShort() throws IOException
	{
		int low = ReadByte();
		// GIF numbers are little-endian: low byte first.
		return low | (ReadByte() << 8);
	}

	private int ReadSubBlock() throws IOException
	{
		int size = ReadByte();
		int read = 0;
		while (read < size)
		{
			// read() may return fewer bytes than asked, so it loops until the sub-block is whole;
			// a size byte is at most 255, which fits m_Block.
			int n = m_In.read(m_Block, read, size - read);
			if (n < 0)
			{
				throw new IOException("Unexpected end of GIF data");
			}
			read += n;
		}
		return size;
	}

	private void SkipSubBlocks() throws IOException
	{
		// A sub-block of size 0 ends the chain.
		while (ReadSubBlock() > 0)
		{
		}
	}

	private int[] ReadColorTable(int size) throws IOException
	{
		// Always 256 entries, so any byte index is in range; entries past size stay 0,
		// transparent.
		int[] table = new int[256];
		for (int i = 0; i < size; i++)
		{
			int r = ReadByte();
			int g = ReadByte();
			int b = ReadByte();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void ReadExtension() throws IOException
	{
		int label = ReadByte();
		if (label == 0xF9)
		{
			// The graphic control extension sets disposal, transparency and delay for the next
			// image only; ReadImage resets them.
			ReadByte(); // block size, always 4
			int packed = ReadByte();
			m_Dispose = (packed & 0x1C) >> 2;
			m_Transparency = (packed & 1) != 0;
			// Hundredths of a second to milliseconds: 5 becomes 50.
			m_Delay = ReadShort() * 10;
			m_TransIndex = ReadByte();
		}
		// For the control extension this reads its terminator; any other extension is skipped
		// whole.
		SkipSubBlocks();
	}

	private void ReadImage() throws IOException
	{
		int x = ReadShort();
		int y = ReadShort();
		int w = ReadShort();
		int h = ReadShort();
		int packed = ReadByte();
		boolean interlaced = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? ReadColorTable(2 << (packed & 7)) : m_GlobalTable;
		if (table == null)
		{
			throw new IOException("GIF frame without a colour table");
		}

		// Decoded before the canvas is touched, so data that throws here leaves the canvas as it
		// was.
		byte[] pixels = DecodeImageData(w * h);

		ApplyLastDisposal();
		// Saved before this frame draws, so method 3 can later bring back the canvas without it.
		if (m_Dispose == 3)
		{
			m_SavedCanvas = m_Canvas.clone();
		}

		for (int row = 0; row < h; row++)
		{
			int dst_y = y + InterlacedRow(row, h, interlaced);
			// Rows and columns beyond the logical screen are cut; x and y are unsigned 16-bit, so
			// never negative.
			if (dst_y >= m_Height)
			{
				continue;
			}
			for (int col = 0; col < w && x + col < m_Width; col++)
			{
				int index = pixels[row * w + col] & 0xff;
				// A transparent pixel leaves what lies under it.
				if (m_Transparency && index == m_TransIndex)
				{
					continue;
				}
				m_Canvas[dst_y * m_Width + x + col] = table[index];
			}
		}

		Frame frame = new Frame();
		// The bitmap takes a copy of the canvas, so later frames drawing into m_Canvas don't
		// change it.
		frame.image = Bitmap.createBitmap(m_Canvas, m_Width, m_Height, Bitmap.Config.ARGB_8888);
		frame.delay = m_Delay;
		synchronized (m_Frames)
		{
			m_Frames.add(frame);
		}

		// The disposal of this frame is done only when the next frame is drawn.
		m_LastDispose = m_Dispose;
		m_LastX = x;
		m_LastY = y;
		m_LastW = w;
		m_LastH = h;
		// A frame without its own control extension gets no disposal, no transparency and no
		// delay.
		m_Dispose = 0;
		m_Transparency = false;
		m_Delay = 0;
	}

	/**
	 * Method 2 clears the last frame's rectangle to transparent, method 3 puts back the canvas as
	 * it was before the last frame; 0 and 1 leave the last frame in place.
	 */
	private void ApplyLastDisposal()
	{
		if (m_LastDispose == 2)
		{
			for (int row = m_LastY; row < m_LastY + m_LastH && row < m_Height; row++)
			{
				for (int col = m_LastX; col < m_LastX + m_LastW && col < m_Width; col++)
				{
					// 0 is fully transparent.
					m_Canvas[row * m_Width + col] = 0;
				}
			}
		}
		else if (m_LastDispose == 3 && m_SavedCanvas != null)
		{
			// The saved canvas is used once and then dropped.
			m_Canvas = m_SavedCanvas;
			m_SavedCanvas = null;
		}
	}

	/**
	 * Image row of the n-th stored row. Interlaced rows come in four passes: every 8th row from 0,
	 * every 8th from 4, every 4th from 2, every 2nd from 1.
	 */
	private static int InterlacedRow(int n, int height, boolean interlaced)
	{
		if (!interlaced)
		{
			return n;
		}
		int[] starts = {0, 4, 2, 1};
		int[] steps = {8, 8, 4, 2};
		for (int pass = 0; pass < 4; pass++)
		{
			// Rows in this pass, rounded up. For height 10: pass 0 has rows 0 and 8, pass 1 row 4,
			// pass 2 rows 2 and 6, pass 3 rows 1, 3, 5, 7, 9; 2 + 1 + 2 + 5 = 10.
			int rows = (height - starts[pass] + steps[pass] - 1) / steps[pass];
			if (rows < 0)
			{
				rows = 0;
			}
			if (n < rows)
			{
				return starts[pass] + n * steps[pass];
			}
			n -= rows;
		}
		return height;
	}

	private int ReadCode(int size) throws IOException
	{
		// Codes are packed least significant bit first and may run across sub-blocks.
		while (m_BitCount < size)
		{
			if (m_BlockPos >= m_BlockSize)
			{
				m_BlockSize = ReadSubBlock();
				m_BlockPos = 0;
				if (m_BlockSize == 0)
				{
					// -1 means the terminator sub-block was met before an end code; it has already
					// been read.
					return -1;
				}
			}
			// The buffer holds at most 11 + 8 = 19 bits, so it fits an int.
			m_BitBuffer |= (m_Block[m_BlockPos++] & 0xff) << m_BitCount;
			m_BitCount += 8;
		}
		int code = m_BitBuffer & ((1 << size) - 1);
		m_BitBuffer >>>= size;
		m_BitCount -= size;
		return code;
	}

	/**
	 * LZW: each code names a string of the dictionary. A new string is the previous one plus the
	 * first index of the current one; a code one past the dictionary is the previous string plus
	 * its own first index. Missing pixels stay 0.
	 */
	private byte[] DecodeImageData(int pixel_count) throws IOException
	{
		int min_size = ReadByte();
		// For a minimum size of 8: clear is 256, end is 257, new strings start at 258 and codes
		// are 9 bits wide.
		int clear = 1 << min_size;
		int end = clear + 1;
		int[] prefix = new int[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] first = new byte[MAX_CODES];
		int[] length = new int[MAX_CODES];
		for (int i = 0; i < clear; i++)
		{
			// A prefix of -1 ends the chain of a string.
			prefix[i] = -1;
			suffix[i] = (byte) i;
			first[i] = (byte) i;
			length[i] = 1;
		}

		byte[] pixels = new byte[pixel_count];
		int out = 0;
		int size = min_size + 1;
		int next = clear + 2;
		int prev = -1;
		m_BlockSize = 0;
		m_BlockPos = 0;
		m_BitBuffer = 0;
		m_BitCount = 0;
		boolean data_end = false;

		while (out < pixel_count)
		{
			int code = ReadCode(size);
			if (code < 0)
			{
				data_end = true;
				break;
			}
			if (code == clear)
			{
				size = min_size + 1;
				next = clear + 2;
				prev = -1;
				continue;
			}
			if (code == end)
			{
				break;
			}
			// A code past the dictionary, or one just past it with no previous string, ends
			// decoding; the pixels not reached stay 0.
			if (code > next || (code == next && prev == -1))
			{
				break;
			}
			// Once the dictionary holds 4096 entries nothing is added and the width stays 12 bits.
			if (prev != -1 && next < MAX_CODES)
			{
				prefix[next] = prev;
				// When code equals next it is not yet defined; its first index is that of the
				// previous string.
				suffix[next] = first[code < next ? code : prev];
				first[next] = first[prev];
				length[next] = length[prev] + 1;
				next++;
				// The width grows when the next free code no longer fits: with 9 bits, next
				// reaching 512 makes codes 10 bits.
				if (next == (1 << size) && size < 12)
				{
					size++;
				}
			}
			int len = length[code];
			// The string is written from its last index back along the prefix chain; indices past
			// pixel_count are dropped.
			for (int pos = out + len - 1, c = code; c != -1; c = prefix[c], pos--)
			{
				if (pos < pixel_count)
				{
					pixels[pos] = suffix[c];
				}
			}
			// out may pass pixel_count here, which ends the loop.
			out += len;
			prev = code;
		}
		// When the terminator was already read, skipping again would eat the next block.
		if (!data_end)
		{
			// The rest of this image's sub-blocks, up to the terminator.
			SkipSubBlocks();
		}
		return pixels;
	}
}
