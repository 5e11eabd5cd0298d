package cc.selsanix.http.apiservices;

import cc.selsanix.datacenter.model.HotFix;
import cc.selsanix.http.HttpResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 在线热修复
 */

public interface HotFixService {

    //获取在线热修复的最新补丁信息
    @GET("app/android_hotfix")
    Observable<HttpResponse<HotFix>> getNetPatchInfo(
            @Query("package_name") String package_name,
            @Query("app_version_code") String app_version_code,
            @Query("patch_version") String patch_version,
            @Query("is_open") String is_open,
            @Query("issue_rule") String issue_rule
    );
}
