package appscan

import app.scan.FileLoader

/**
 * Adds no members of its own: a FileLoader from P to R.
 */
interface Processor<P, R> : FileLoader<P, R>
