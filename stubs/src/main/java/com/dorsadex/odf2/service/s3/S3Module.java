package com.dorsadex.odf2.service.s3;

import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Stand-in for the framework's S3 module: the default S3 service, over the same storage as the
 * unqualified one.
 */
public class S3Module implements OdfModule {

    @Provides
    @Singleton
    @OdfDefault
    public S3Service defaultS3Service(S3Service s3Service) {
        return s3Service;
    }
}
