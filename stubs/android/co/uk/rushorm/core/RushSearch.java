// Stand-in for RushORM's RushSearch (co.uk.rushorm, not served by any registry here): loads the saved objects of a
// class and keeps those whose named fields equal the given values.
package co.uk.rushorm.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RushSearch {

	private final Map<String, String> uguali = new LinkedHashMap<>();

	public RushSearch whereEqual(String field, String value) {
		uguali.put(field, value);
		return this;
	}

	public <T extends Rush> List<T> find(Class<T> clazz) {
		List<T> trovati = new ArrayList<>();
		for (T oggetto : RushCore.getInstance().load(clazz)) {
			boolean ok = true;
			for (Map.Entry<String, String> uguale : uguali.entrySet()) {
				Object valore = valore(oggetto, uguale.getKey());
				ok &= valore != null && valore.toString().equals(uguale.getValue());
			}
			if (ok) trovati.add(oggetto);
		}
		return trovati;
	}

	public <T extends Rush> T findSingle(Class<T> clazz) {
		List<T> trovati = find(clazz);
		return trovati.isEmpty() ? null : trovati.get(0);
	}

	private static Object valore(Object oggetto, String campo) {
		for (Class<?> c = oggetto.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(campo);
				field.setAccessible(true);
				return field.get(oggetto);
			} catch (NoSuchFieldException e) {
				// cerca nella superclasse
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}
}
