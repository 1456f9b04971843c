/*
 * Declares the network source for forms. The two list fetches return ExcludeListResult values,
 * which FormsRepository splits into entities to save and ids to delete.
 */
package se.priratia.clean.data.forms;

import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.entities.forms.ProtocolDataDto;
import se.priratia.entities.forms.ProtocolLiteDto;
import se.priratia.entities.forms.QuestionnaireDto;
import se.priratia.utils.ExcludeListUtil;

public interface IFormsRemoteDataSource {

    Observable<ProtocolDataDto> fetchProtocolData(int companyId, int protocolId);

    /**
     * FormsRepository passes the same form ids that it later splits the result by.
     */
    Observable<ExcludeListUtil.ExcludeListResult<Integer, ProtocolLiteDto>> fetchClientForms(
            int companyId,
            List<Integer> localKeepForms);

    Observable<ExcludeListUtil.ExcludeListResult<UUID, QuestionnaireDto>> fetchTemplates(
            List<UUID> keepTemplates);
}
