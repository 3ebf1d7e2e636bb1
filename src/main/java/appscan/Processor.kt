package appscan

import app.scan.FileLoader

/**
 * Adds no members of its own; P and R are unused type parameters here.
 */
interface Processor<P, R> : FileLoader
