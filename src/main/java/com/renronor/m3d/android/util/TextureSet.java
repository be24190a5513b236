/*
 * Caches one Texture per input key, created through the loader on first request. Reload refills
 * the same Texture objects with freshly loaded ids, so anyone holding them sees the new ids.
 */
package com.renronor.m3d.android.util;

import java.util.HashMap;
import java.util.Map;

public class TextureSet<I> {

	protected HashMap<I, Texture> data = new HashMap<I, Texture>();
	// to allow reloading every loaded texture
	protected Texture.Loader<I> loader;

	public TextureSet(Texture.Loader<I> loader) {
		this.loader = loader;
	}

	/**
	 * A key that is already cached skips the loader, and later calls return the same Texture
	 * object.
	 */
	public Texture load(I input) {
		Texture output = data.get(input);
		if (output == null) {
			output = loader.load(input);
			data.put(input, output);
		}
		return output;
	}

	public void reload() {
		for (Map.Entry<I, Texture> e : data.entrySet()) {
			// Only the id is copied from the new Texture; if it is not positive, Texture.set keeps
			// the old id.
			e.getValue().set(loader.load(e.getKey()).get());
		}
	}

	public void clear() {
		// After clearing, the next load of any key calls the loader again.
		data.clear();
	}

}
