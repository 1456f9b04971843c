/*
 * Serves forms data: the three IFormsRemoteDataSource methods forward to getForms,
 * getFormTemplates and getFormData, each of which wraps one AsyncTask request in an RxJava
 * Observable. One lazily created instance keeps the last task of each kind and cancels it while
 * still running before the next request of that kind. On a 200 the bundle's "result" string is
 * parsed, by ExcludeListUtil into an exclude-list result or by Gson into a ProtocolDataDto,
 * emitted once and followed by completion; any other status fails the stream with an IOException.
 */
package se.priratia.requests;

import android.os.AsyncTask;
import android.os.Bundle;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import se.priratia.clean.data.forms.IFormsRemoteDataSource;
import se.priratia.entities.forms.ProtocolDataDto;
import se.priratia.entities.forms.ProtocolLiteDto;
import se.priratia.entities.forms.QuestionnaireDto;
import se.priratia.logging.Logger;
import se.priratia.requests.forms.RequestFormData;
import se.priratia.requests.forms.RequestFormTemplates;
import se.priratia.requests.forms.RequestGetForms;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.utils.ExcludeListUtil;
import se.priratia.utils.JSONUtil;

public class FormsRequestUtil implements IFormsRemoteDataSource
{
	public static FormsRequestUtil instance;

	/**
	 * Last task of each kind, kept so a newer call can cancel it while it is still running.
	 */
	private RequestGetForms formsRequest;

	private RequestFormTemplates formTemplatesRequest;

   private RequestFormData formDataRequest;

	private FormsRequestUtil()
	{
	}

	public static FormsRequestUtil getInstance()
	{
		if (instance == null)
			instance = new FormsRequestUtil();

		return instance;
	}

	@Override
	public Observable<ProtocolDataDto> fetchProtocolData(int companyId, int protocolId)
	{
		return getFormData(companyId, protocolId);
	}

	@Override
	public Observable<ExcludeListUtil.ExcludeListResult<Integer, ProtocolLiteDto>> fetchClientForms(int companyId, List<Integer> localKeepForms)
	{
		// localKeepForms becomes broughtProtocolIds, which is both sent with the request and given
		// to the parser.
		return getForms(companyId, localKeepForms);
	}

	@Override
	public Observable<ExcludeListUtil.ExcludeListResult<UUID, QuestionnaireDto>> fetchTemplates(List<UUID> keepTemplates)
	{
		return getFormTemplates(keepTemplates);
	}

	private void cancelTask(AsyncTask task)
	{
		// Cancels only a RUNNING task; null, pending or finished tasks are left as they are.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
	}


   public Observable<ExcludeListUtil.ExcludeListResult<Integer, ProtocolLiteDto>> getForms(int page, List<Integer> broughtProtocolIds)
   {
      return Observable.create(emitter ->
      {
         // Runs on subscription, so a second subscriber cancels the first one's running request.
         cancelTask(formsRequest);
         formsRequest = new RequestGetForms(page, broughtProtocolIds, new OnRequestListener()
         {
            @Override
            public void onRequestResult(int requestCode, int responseCode, Bundle data)
            {
               if (responseCode == 200)
               {
                  String result = data.getString("result");

                  // The same broughtProtocolIds list goes to the parser together with the key
                  // class Integer and item class ProtocolLiteDto, and the parsed result is emitted
                  // as it comes.
                  ExcludeListUtil.ExcludeListResult<Integer, ProtocolLiteDto> excludeResult = ExcludeListUtil.parseExcludeResult(broughtProtocolIds, result, Integer.class, ProtocolLiteDto.class);

                  emitter.onNext(excludeResult);
                  emitter.onComplete();
               }
               else
               {
                  emitter.onError(new IOException("Request failed. Status: " + responseCode));
               }
            }
         });
         formsRequest.execute();
      });
   }

	/**
	 * The template ids go only into the request. The stream emits on success and then
	 * completes.
	 */
	public Observable<ExcludeListUtil.ExcludeListResult<UUID, QuestionnaireDto>> getFormTemplates(List<UUID> broughtTemplateIds)
	{
		// Logged when the Observable is built, before any subscription.
		Logger.logInfoDefault("getFormTemplates");

		return Observable.create(emitter ->
		{
			cancelTask(formTemplatesRequest);

			formTemplatesRequest = new RequestFormTemplates(broughtTemplateIds, new OnRequestListener()
			{
				@Override
				public void onRequestResult(int requestCode, int responseCode, Bundle data)
				{
					if (responseCode == 200)
					{
						String result = data.getString("result");

						// Keys are read as UUIDs and items as QuestionnaireDto.
						ExcludeListUtil.ExcludeListResult<UUID, QuestionnaireDto> excludeResult = ExcludeListUtil.parseExcludeResult(new ArrayList<>(), result, UUID.class, QuestionnaireDto.class);

						emitter.onNext(excludeResult);
						emitter.onComplete();
					}
					else
						emitter.onError(new IOException("Request failed. Status: " + responseCode));
				}
			});

			formTemplatesRequest.execute();
		});
	}

   /**
    * An onComplete call follows a successful emission.
    */
   public Observable<ProtocolDataDto> getFormData(int protocolId, int idMinusLocal)
   {
      // This cancel runs when getFormData is called, not on subscription, so merely building the
      // Observable already cancels a running form-data task.
      cancelTask(formDataRequest);

      return Observable.create(emitter ->
      {
         formDataRequest = new RequestFormData(protocolId, idMinusLocal, new OnRequestListener()
         {
            @Override
            public void onRequestResult(int requestCode, int responseCode, Bundle data)
            {
               if (responseCode == 200)
               {
                  String result = data.getString("result");

                  // Parsed as one JSON object rather than an array and emitted as it comes.
                  ProtocolDataDto protocolData = JSONUtil.getInstance().getGson().fromJson(result, ProtocolDataDto.class);
                  emitter.onNext(protocolData);
                  emitter.onComplete();
               }
               else
               {
                  emitter.onError(new IOException("Request failed. Status: " + responseCode));
               }
            }
         });
         formDataRequest.execute();
      });
   }
}
