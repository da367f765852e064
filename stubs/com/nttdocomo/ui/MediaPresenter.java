// Stand-in for the phone runtime: something that presents media.
package com.nttdocomo.ui;

public interface MediaPresenter {
}
