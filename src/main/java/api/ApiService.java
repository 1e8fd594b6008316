package api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 资源下载接口。
 */
public interface ApiService {

	/**
	 * 下载文件。
	 * @param url 文件的完整访问地址
	 */
	@Streaming
	@GET
	Call<ResponseBody> download(@Url String url);
}
