/*
 * Interface for an incremental message digest: initialise it, feed it string or byte input, then
 * read the digest and its length.
 */
package com.galvenia.core.base.utils.encryption.md5;

public interface MesgDigest {
	public void init();

	public void addInput(final String input);

	public void addInput(final byte[] input, final int bytes);

	public byte[] getMD();

	public int digestLen();
}
