package androidx.databinding;

/**
 * The mapper the data binding runtime looks up by this name: it hands every layout on to the
 * app's mapper (which takes in the modules' mappers).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.oplus.backuprestore.DataBinderMapperImpl());
    }
}
