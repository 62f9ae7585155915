package `in`.evtelix.zabaan.publishersdk.ui

import CmsStandIn

/**
 * The CMS stand-in of stubs/, started once for the test JVM on a free port, with the SDK pointed at
 * it before anything builds the shared AuthViewModel.
 */
object TestCms {
    val cms: CmsStandIn by lazy {
        CmsStandIn(0).also { System.setProperty("cms.url", "http://127.0.0.1:${it.server.address.port}") }
    }
}
