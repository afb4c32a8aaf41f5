/*
 * Declares three callbacks that each deliver a list of Fields, FieldsOptions or FieldsOptDep
 * records. The last one also gets a list of view id strings.
 */
package in.versionx.customfields.Interface;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptDep;
import in.versionx.customfields.Model.FieldsOptions;

import java.util.ArrayList;
import java.util.List;

public interface FieldsAsyncTaskListner {
    void OnFieldsLoaded(List<Fields> list_fields);
    void OnOptionsLoaded( List<FieldsOptions> fieldsOptions);
    void onDepOptLoaded(List<FieldsOptDep> optDepos,ArrayList<String> list_view_id);
}
