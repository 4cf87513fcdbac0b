// Stand-in for the web kit's API marker (no web kit implementation is present).
package com.bytedance.ies.bullet.kit.web

interface IWebKitApi
