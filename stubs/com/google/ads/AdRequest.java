package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad SDK's request (the ad service is not rebuilt): it only collects the test
 * devices it is given.
 */
public class AdRequest
{
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> m_TestDevices = new HashSet<String>();

	public AdRequest addTestDevice(String device)
	{
		m_TestDevices.add(device);
		return this;
	}
}
