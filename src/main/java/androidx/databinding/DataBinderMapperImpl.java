/*
 * Adds the app's own binding mapper to the merged mapper once, at construction, so layout lookups
 * can reach it.
 */
package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil instantiates by this name: it asks the app's own
 * mapper, and through its dependencies the library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
	DataBinderMapperImpl() {
		addMapper(new com.albevex.fundmly.DataBinderMapperImpl());
	}
}
