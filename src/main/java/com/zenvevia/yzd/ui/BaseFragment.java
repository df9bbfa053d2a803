package com.zenvevia.yzd.ui;

import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * 使用者使用{@link #simpleFetchDataFromServer(int, String)},完成简单的请求。
 * 使用者使用{@link #onSimpleFetchDataResult(int, String)} 完成请求的默认处理
 * {@link #simpleFetchDataFromServer(int, String, Map)} 提供了urlParam的数据
 */
public class BaseFragment extends Fragment {
    private BaseOperation mBaseOperation = new BaseOperation() {
        @Override
        protected void onSimpleFetchDataFail(int what, String message) {
            BaseFragment.this.onSimpleFetchDataFail(what, message);
        }

        @Override
        protected void onSimpleFetchDataResult(int what, String dataResult) {
            BaseFragment.this.onSimpleFetchDataResult(what, dataResult);
        }

        @Override
        protected void onSimpleFetchDataException(int what) {
            BaseFragment.this.onSimpleFetchDataException(what);
        }
    };

    /**
     * 请求后台结果返回
     * 本方法是在{@link BaseOperation}被调用
     */
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        throw new RuntimeException("must implement onSimpleFetchDataResult when you call simpleFetchDataFromServer");
    }

    /**
     * 请求后台失败
     * 本方法是在{@link BaseOperation}被调用
     */
    protected void onSimpleFetchDataFail(int requestCode, String errorMessage) {

    }

    /**
     * 请求后台失败异常
     * 本方法同样是在{@link BaseOperation}被调用
     */
    protected void onSimpleFetchDataException(int requestCode) {

    }

    /**
     * 简单的数据请求，不设置参数,具体内容使用{@link #onSimpleFetchDataResult(int, String)}方法
     *
     * @param requestCode 请求标识
     * @param url         请求url
     */
    protected final void simpleFetchDataFromServer(int requestCode, String url) {
        simpleFetchDataFromServer(requestCode, url, null);
    }

    /**
     * 简单的数据请求，具体处理内容使用{@link #onSimpleFetchDataResult(int, String)}方法
     *
     * @param parameterMap 参数Map，可以为null
     * @param requestCode  请求标识
     * @param url          请求url
     */
    protected final void simpleFetchDataFromServer(int requestCode, String url, Map<String, Object> parameterMap) {
        mBaseOperation.simpleFetchDataFromServer(requestCode, url, parameterMap);
    }

}
