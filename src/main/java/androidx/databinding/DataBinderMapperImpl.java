package androidx.databinding;

/**
 * The app's mapper that DataBindingUtil loads by this name: it adds the layout mapper of the app.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.calvotor.style.daguerre.DataBinderMapperImpl());
    }
}
