package com.syrerio.twg.libs;

/**
 * Maps UNC paths for UNCFile on systems that need it.
 * TWGEnvironment.getNativeUNCFileProviderClassName() names the class.
 */
public interface NativeUNCFileProvider
{
	/** @return the local path the given path maps to */
	public String getMappedPath(String path);
}
