/*
 * Supplies the code tree. It reuses the tree held in BaseAppContext for up to an hour; otherwise
 * it queries the tax device, downloads an XML file and parses it. A failed download falls back to
 * the tree in memory, or else to the earlier spbm.xml on disk. Every path ends in one onSuccess or
 * onError, except the paths where a cancel check returns early.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.client.service.TaxCodeRequest.TaxCodeArgs;
import com.bralevex.tcbox.spbm.model.SpbmNode;
import com.bralevex.tcbox.spbm.model.SpbmTree;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.spbm.request.GoodsCodeQuery.QueryParams;
import com.bralevex.tcbox.taxdevice.xml.SpbmXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * UseCase : 加载商品编码树数据
 */

public class LoadSpbmTreeUseCase extends UseCase<LoadSpbmTreeUseCase.Request, LoadSpbmTreeUseCase.Response> {

    private final TaxDevice taxDeviceRepository;
    private final Requester spbmRepository;
    private final String cachePath;

    /**
     * Set true when the network phase starts and false before parsing, so onCancel cancels the
     * requester only during that phase. A run that ends at a cancel check leaves it true.
     */
    private boolean requesting = false;

    public LoadSpbmTreeUseCase(@NonNull Requester spbmRepository, TaxDevice taxDeviceRepository) {
        this.spbmRepository = Preconditions.checkNotNull(spbmRepository);
        this.taxDeviceRepository = Preconditions.checkNotNull(taxDeviceRepository);
        this.cachePath = BaseAppContext.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "spbm.xml";
    }

    @Override
    protected void doRun(Request requestValues) {
        // lastUpdateTime is static and starts at 0, so the first run in a process always
        // refreshes. After that, a refresh happens once 3600000 ms (one hour) has passed, or when
        // doForceUpdate is set.
        boolean update = System.currentTimeMillis() - lastUpdateTime > 3600000L || requestValues.doForceUpdate;
        final BaseAppContext appContext = BaseAppContext.getInstance();
        SpbmTree spbmTree = appContext.getSpbmTree();
        if (!update && spbmTree != null) {//使用一小时内缓存的数据
            Response response = new Response(spbmTree);
            getUseCaseCallback().onSuccess(response);
            return;
        }

        requesting = true;
        requestSpbmVersion();
        if (isCanceled())
            return;

        boolean doCache = false;
        // Downloading to a side file and renaming it only after a good result keeps the previous
        // spbm.xml intact when a download fails.
        String tempPath = cachePath + ".tmp";
        TaxCodeArgs taxCodeArgs = new TaxCodeArgs(appContext.getSpbmBbh());
        com.bralevex.tcbox.base.result.Response<Integer> response = spbmRepository.requestToFile(taxCodeArgs, tempPath);

        if (isCanceled())
            return;

        // For example, an OK response with value 1024 is not cached, while 1025 is.
        doCache = response.error.isOK() && response.value > 0x400;
        if (doCache) {
            renameFile(tempPath, cachePath);
        } else {
            File tempFile = new File(tempPath);
            if (tempFile.exists())
                tempFile.delete();

            // The in-memory tree is reused and lastUpdateTime is reset, so calls in the next hour
            // are served from memory without another download.
            if (spbmTree != null) { // 使用当前缓存数据
                lastUpdateTime = System.currentTimeMillis();
                getUseCaseCallback().onSuccess(new Response(spbmTree));
                return;
            }
        }

        if (isCanceled())
            return;

        // When no tree is in memory, a failed download falls through to parse the older spbm.xml
        // if one exists.
        requesting = false;
        // Starts as FAILED, so a missing file leads to the error branch below.
        com.bralevex.tcbox.base.result.Response<SpbmTree> spbmTreeResponse = new com.bralevex.tcbox.base.result.Response<>(ErrorInfo.FAILED);
        File spbmFile = new File(cachePath);
        if (spbmFile.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(spbmFile);
                spbmTreeResponse = SpbmXml.parseSPBMResult(in, "utf-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                spbmFile.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // A file that cannot be parsed is deleted, so the next run does not read it again.
            if (spbmTreeResponse.error.hasError()) {
                spbmFile.delete();
            }
        }

        if (spbmTreeResponse.error.hasError()) {
            // The stored version number is cleared only when no cache file remains, for example
            // after the unreadable file above was deleted.
            if(!new File(cachePath).exists()){
                appContext.getSettings().setSpbmBbh(""); // 无缓存文件时清除版本号
            }
            getUseCaseCallback().onError(-1, "加载商品编码出错");
            return;
        }

        lastUpdateTime = System.currentTimeMillis();
        SpbmTree temp = spbmTreeResponse.value;
        // Only the root's direct children are reordered; deeper levels keep the order the parser
        // produced.
        sortTree(temp);
        appContext.setSpbmTree(temp);
        Response useCaseResponse = new Response(temp);
        getUseCaseCallback().onSuccess(useCaseResponse);
    }

    private void requestSpbmVersion() {
        final BaseAppContext appContext = BaseAppContext.getInstance();
        QueryParams spbmQueryParams = new QueryParams(appContext.getSpbmBbh());
        taxDeviceRepository.request(spbmQueryParams);
    }

    @Override
    protected void onCancel() {
        if (requesting) {
            spbmRepository.cancelRequest();
        }
    }

    private void sortTree(SpbmTree spbmTreeTemp) {
        if (spbmTreeTemp.root.children.isEmpty())
            return;

        sortChildren(spbmTreeTemp.root.children);
    }

    private void sortChildren(List<SpbmNode> nodes) {
        Collections.sort(nodes, spbmComparator);
    }

    private boolean renameFile(String tempFile, String targetFile) {
        File file = new File(tempFile);
        return file.renameTo(new File(targetFile));
    }

    /**
     * Nodes without an item sort first. The rest compare SPBM with String.compareTo, character by
     * character, so "1010" comes before "11".
     */
    private Comparator<SpbmNode> spbmComparator = new Comparator<SpbmNode>() {
        @Override
        public int compare(SpbmNode c1, SpbmNode c2) {
            if (c1.item == null && c2.item == null)
                return 0;

            if (c1.item == null)
                return -1;
            if (c2.item == null)
                return 1;

            return c1.item.SPBM.compareTo(c2.item.SPBM);
        }
    };
    /**
     * Shared by all instances, and set only after a tree is delivered from memory following a
     * failed download, or after a successful parse.
     */
    private static long lastUpdateTime;

    // =====================================================================================
    // =============       Request Response 消息载体        ===============
    // =====================================================================================

    public final static class Request implements UseCase.RequestValues {
        /**
         * The no-argument constructor leaves this false, so the one-hour reuse applies.
         */
        public final boolean doForceUpdate;

        public Request() {
            doForceUpdate = false;
        }

        public Request(boolean doForceUpdate) {
            this.doForceUpdate = doForceUpdate;
        }
    }

    public final static class Response implements UseCase.ResponseValues {

        public SpbmTree spbmTree;

        public Response(SpbmTree spbmTree) {
            this.spbmTree = spbmTree;
        }
    }

}
