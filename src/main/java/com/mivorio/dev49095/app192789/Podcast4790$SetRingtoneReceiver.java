package com.mivorio.dev49095.app192789;
