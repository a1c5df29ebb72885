/*
 * Holds nine boolean feature flags, built either directly or from a loosely typed map whose
 * missing or non-boolean entries fall back to fixed defaults.
 */
package app.auth

data class FeatureFlagsValues(
    val enableFalkorWebApiGateway: Boolean,
    val enableMMFeedbackScreen: Boolean,
    val enableMobileCustomizableScoreOverTime: Boolean,
    val enableMobileEnhancedWebview: Boolean,
    val enableMobileScorecardsMinMax: Boolean,
    val enableMobileVoicesFilters: Boolean,
    val enableNewRangeRules: Boolean,
    val enableNotificationSidebar: Boolean,
    val enableVoicesMM3Link: Boolean,
) {



  /**
   * A missing key, a null or a non-Boolean value such as the string "true" fails the safe cast and
   * takes the default: false, except enableMobileEnhancedWebview, which becomes true.
   */
  constructor(ffMap: Map<String, Any?> = emptyMap()) : this(

      ffMap["enableFalkorWebApiGateway"] as? Boolean ?: false,
      ffMap["enableMMFeedbackScreen"] as? Boolean ?: false,
      ffMap["enableMobileCustomizableScoreOverTime"] as? Boolean ?: false,
      ffMap["enableMobileEnhancedWebview"] as? Boolean ?: true,
      ffMap["enableMobileScorecardsMinMax"] as? Boolean ?: false,
      ffMap["enableMobileVoicesFilters"] as? Boolean ?: false,
      ffMap["enableNewRangeRules"] as? Boolean ?: false,
      ffMap["enableNotificationSidebar"] as? Boolean ?: false,
      ffMap["enableVoicesMM3Link"] as? Boolean ?: false,
      )
}
