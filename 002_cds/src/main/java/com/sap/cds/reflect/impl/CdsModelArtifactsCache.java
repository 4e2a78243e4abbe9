/*
 * Holds one process-wide cache of annotations keyed by hash, capped at 10,000 entries with weak
 * values, so an entry can be dropped once nothing else references its annotation.
 */
package com.sap.cds.reflect.impl;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.hash.HashCode;
import com.sap.cds.reflect.CdsAnnotation;

public class CdsModelArtifactsCache {

	private static final CdsModelArtifactsCache instance = new CdsModelArtifactsCache();

	private final Cache<HashCode, CdsAnnotation<?>> annotations = Caffeine.newBuilder().maximumSize(10_000L).weakValues().build();

	private CdsModelArtifactsCache() {
	}

	public static CdsModelArtifactsCache getInstance() {
		return instance;
	}

	/**
	 * Clears the cache of the shared instance.
	 */
	public static void invalidateAll() {
		instance.annotations.invalidateAll();
	}

	public Cache<HashCode, CdsAnnotation<?>> getAnnotations() {
		return annotations;
	}

}
