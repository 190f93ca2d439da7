// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry serves: a tunnel's config
// as the app hands it to the backend, with the apps the tunnel leaves out.
package org.amnezia.awg.config

class Config(
    val text: String,
    val excludedApplications: Set<String> = emptySet()
)
