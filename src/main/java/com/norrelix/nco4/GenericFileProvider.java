/*
 * An empty subclass; all behaviour comes from the androidx FileProvider.
 */
package com.norrelix.nco4;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
