package com.nordebex.core

typealias TabKind = ReportType

typealias Distribution = ReleaseChannel
